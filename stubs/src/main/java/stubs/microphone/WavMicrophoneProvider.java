/*
 * STAND-IN MICROPHONE, for machines without a sound device (runs and tests here only).
 *
 * A javax.sound.sampled MixerProvider whose one mixer gives a TargetDataLine that serves WAV files
 * instead of recording: the files are named in the system property "microphone.wavs", separated by
 * the path separator, and every time a line is opened it serves the next one, starting over after
 * the last. The files must already be in the line's format. When a file is used up, the line waits
 * like a quiet microphone until it is stopped or closed.
 */
package stubs.microphone;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public class WavMicrophoneProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("WAV microphone", "stubs",
            "Serves the WAV files named in microphone.wavs", "1.0") {
    };
    private static final WavMixer MIXER = new WavMixer();

    private static String s_files = null;
    private static int s_next = 0;

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || INFO.equals(info)) {
            return MIXER;
        }
        throw new IllegalArgumentException("Not this provider's mixer: " + info);
    }

    /** The bytes of the next file of microphone.wavs; the list starts over when it changes. */
    private static synchronized byte[] NextRecording() {
        String files = System.getProperty("microphone.wavs", "");
        if (!files.equals(s_files)) {
            s_files = files;
            s_next = 0;
        }
        if (files.isEmpty()) {
            return new byte[0];
        }
        String[] names = files.split(File.pathSeparator);
        File file = new File(names[s_next++ % names.length]);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (UnsupportedAudioFileException e) {
            throw new IllegalArgumentException(file + " is not an audio file", e);
        }
    }

    /** What the mixer and its line share: no controls, no listeners. */
    private abstract static class PlainLine implements Line {

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("No controls");
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    private static class WavMixer extends PlainLine implements Mixer {

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[]{new DataLine.Info(TargetDataLine.class, null)};
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(TargetDataLine.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Only a TargetDataLine is served: " + info);
            }
            return new WavLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        /**
         * Always empty here, while Mixer.getTargetLines lists the target lines currently open on
         * the mixer.
         */
        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        /**
         * The mixer always reports itself open, and its open and close do nothing; a Java Sound
         * line is closed until it is opened and again after close.
         */
        public boolean isOpen() {
            return true;
        }
    }

    private static class WavLine extends PlainLine implements TargetDataLine {

        private AudioFormat m_format = new AudioFormat(8000, 16, 1, true, false);
        private int m_bufferSize = 16000;
        private byte[] m_data = new byte[0];
        private int m_position = 0;
        private boolean m_open = false;
        private boolean m_running = false;

        public synchronized void open(AudioFormat format, int bufferSize) {
            m_format = format;
            m_bufferSize = bufferSize;
            open();
        }

        public void open(AudioFormat format) {
            open(format, m_bufferSize);
        }

        public synchronized void open() {
            m_data = NextRecording();
            m_position = 0;
            m_open = true;
        }

        /** Gives what is left of the file, then waits for the rest until stopped or closed. */
        public synchronized int read(byte[] b, int off, int len) {
            // TargetDataLine.read throws IllegalArgumentException when len is not a whole number
            // of frames; this read has no such check and copies any byte count.
            int n = Math.min(len, m_data.length - m_position);
            System.arraycopy(m_data, m_position, b, off, n);
            m_position += n;
            while (n < len && m_running && m_open) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return n;
        }

        public synchronized void start() {
            m_running = true;
        }

        public synchronized void stop() {
            m_running = false;
            notifyAll();
        }

        public synchronized void close() {
            m_running = false;
            m_open = false;
            notifyAll();
        }

        public synchronized void flush() {
            m_position = m_data.length;
        }

        /**
         * Returns at once, while TargetDataLine.drain keeps reading until the line's internal
         * buffer is empty.
         */
        public void drain() {
        }

        public synchronized boolean isOpen() {
            return m_open;
        }

        public synchronized boolean isRunning() {
            return m_running;
        }

        public synchronized boolean isActive() {
            return m_running;
        }

        public AudioFormat getFormat() {
            return m_format;
        }

        public int getBufferSize() {
            return m_bufferSize;
        }

        public synchronized int available() {
            return m_data.length - m_position;
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public synchronized long getLongFramePosition() {
            return m_position / m_format.getFrameSize();
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1000000L / m_format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(TargetDataLine.class, m_format);
        }
    }
}
