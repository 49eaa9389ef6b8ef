/*
 * A single callback that hands a Version object to its listener.
 */
package com.galvivan.models.common.interfaces;

import com.galvivan.bean.Version;

public interface GetNewVersionInterface {

    void versionMessage(Version version);
}
