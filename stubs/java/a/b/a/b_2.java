// Stand-in for the obfuscated AudioFileIO (a.b.a.b_2): hands each call on to org.jaudiotagger.audio.AudioFileIO.
package a.b.a;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;

public class b_2 {

    public static a.b.a.e.c a(File file) throws Exception {
        return new a.b.a.e.c(AudioFileIO.read(file));
    }
}
