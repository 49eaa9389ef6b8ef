package com.galvivan.bean;

/**
 * A download record row handed from the database to its list.
 */
public class DownloadRecord {
}
