package com.galvivan.bean;

/**
 * 非法标识符异常
 */
@SuppressWarnings("serial")
public class IllegalFalgExeption extends Exception {

}
