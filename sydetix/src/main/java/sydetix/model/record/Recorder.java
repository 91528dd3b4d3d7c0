package sydetix.model.record;

import com.zennonix.speakerecognitionlibrary.mfcc.AudioParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the default microphone into a WAV file in the library's audio format (AudioParameters:
 * 16 bit, 8000 Hz, mono, signed PCM). One recording runs at a time.
 */
public class Recorder {

    private static Recorder                     m_instance = null;
    private TargetDataLine                      m_line = null;
    private Thread                              m_thread = null;
    private volatile boolean                    m_recording = false;

    private Recorder(){
    }

    public static synchronized Recorder GetInstance(){

        if(m_instance == null){
            m_instance = new Recorder();
        }

        return m_instance;
    }

    /**
     * Starts recording into the file and returns at once; false while a recording is running or
     * when no microphone line can be opened.
     */
    public synchronized boolean StartRecording(String filePath){

        if(m_thread != null)
            return false;

        AudioParameters parameters = new AudioParameters();
        final AudioFormat format = new AudioFormat(parameters.getSamplingRate(),
                                                   parameters.getSampleSize(), 1, true, false);
        final File file = new File(filePath);
        try {
            m_line = AudioSystem.getTargetDataLine(format);
            m_line.open(format);
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            Logger.getLogger(Recorder.class.getName()).log(Level.SEVERE, "No microphone line", ex);
            return false;
        }

        final TargetDataLine line = m_line;
        m_recording = true;
        line.start();
        m_thread = new Thread(new Runnable() {
            public void run() {
                Record(line, format, file);
            }
        }, "Recorder");
        m_thread.start();
        return true;
    }

    /**
     * Records for the given time and returns once the file is written.
     */
    public boolean StartRecording(String filePath, int miliseconds){

        if(!StartRecording(filePath))
            return false;

        try {
            Thread.sleep(miliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        StopRecording();
        return true;
    }

    /**
     * Stops the recording and returns only once the file is completely written.
     */
    public synchronized void StopRecording(){

        if(m_thread == null)
            return;

        m_recording = false;
        m_line.stop();
        try {
            m_thread.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        m_thread = null;
        m_line = null;
    }

    private void Record(TargetDataLine line, AudioFormat format, File file){

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A tenth of a second at a time.
        byte[] buffer = new byte[(int) format.getFrameRate() / 10 * format.getFrameSize()];
        // Once stopped, the line still gives what it has taken in, until it is empty.
        int n;
        do {
            n = line.read(buffer, 0, buffer.length);
            data.write(buffer, 0, n);
        } while(m_recording || n > 0);
        line.close();

        byte[] bytes = data.toByteArray();
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format,
                                                   bytes.length / format.getFrameSize()),
                              AudioFileFormat.Type.WAVE, file);
        } catch (IOException ex) {
            Logger.getLogger(Recorder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
