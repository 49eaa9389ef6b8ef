// Stand-in for the obfuscated MP3File (a.b.a.e.c): hands each call on to org.jaudiotagger.audio.AudioFile.
package a.b.a.e;

import org.jaudiotagger.audio.AudioFile;

public class c {

    final AudioFile file;

    public c(AudioFile file) {
        this.file = file;
    }

    public b b() {
        return new b(file.getAudioHeader());
    }
}
