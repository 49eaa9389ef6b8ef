package com.galvivan.models.publish.callback;

import com.galvivan.entity.VersionInfo;

public interface VersionDescCallback {

    /**
     * versionInfo is null when no version could be read.
     */
    void onVersionLoaded(VersionInfo versionInfo);
}
