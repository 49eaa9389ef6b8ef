// Stand-in for the obfuscated MP3AudioHeader (a.b.a.e.b): hands each call on to org.jaudiotagger.audio.AudioHeader.
package a.b.a.e;

import org.jaudiotagger.audio.AudioHeader;

public class b {

    final AudioHeader header;

    public b(AudioHeader header) {
        this.header = header;
    }

    public int g() {
        return header.getTrackLength();
    }
}
