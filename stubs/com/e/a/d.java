// Stand-in for the ffmpeg-binary loader library's callback (not served): a() when loading starts,
// a(String) for each line ffmpeg prints, b(String) when it fails, b() when it succeeds, c() when
// it is over either way.
package com.e.a;

public interface d {
    void a();

    void a(String s);

    void b(String s);

    void b();

    void c();
}
