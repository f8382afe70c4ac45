/*
 * Turns an audio file name into the address it is streamed or downloaded from, and into the
 * external-storage path it is kept at.
 */
package com.easy.speaking.korean;

import android.os.Environment;

/**
 * Where an audio file name is fetched from and stored. The audio server's address comes from the
 * system property "audio.server" (for example http://localhost:8000/audio/).
 */
public class SongUrlHelper {

    public static final String SERVER_PROPERTY = "audio.server";

    public static String toRemoteUrl(String name) {
        // This is plain concatenation, so the property must end in a slash; without the property,
        // a local default is used.
        return System.getProperty(SERVER_PROPERTY, "http://localhost:8000/") + name;
    }

    /**
     * The file that DownloadTask writes under external storage LearnEnglishForMM/V1.
     */
    public static String toLocalPath(String name) {
        return Environment.getExternalStorageDirectory() + "/LearnEnglishForMM/V1/" + name;
    }
}
