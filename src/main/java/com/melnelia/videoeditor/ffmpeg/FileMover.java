/*
 * Holds a source stream and a destination path. moveIt copies in 8 KB chunks and then closes both
 * streams, so each mover can copy only once.
 */
package com.melnelia.videoeditor.ffmpeg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream, such as an asset, to a file path.
 */
public class FileMover {

    InputStream inputStream;
    String destination;

    public FileMover(InputStream inputStream, String destination) {
        this.inputStream = inputStream;
        this.destination = destination;
    }

    public void moveIt() throws IOException {
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each write passes on
            // only the bytes just read.
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            // Runs after success and after an IOException alike. Because the input stream is
            // closed too, the caller must not reuse it.
            out.close();
            inputStream.close();
        }
    }
}
