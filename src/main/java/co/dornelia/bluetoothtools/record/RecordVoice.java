/*
 * Samples the microphone at 8000 Hz, mono, 16-bit, on a background thread. It reports a loudness
 * level to the listener about every 100 ms until stopped. The single shared instance holds only
 * the latest thread, and startRecordVoice interrupts any earlier one first. An interrupt set
 * during a read makes the next sleep throw, so the loop always ends at the catch, which stops and
 * releases that thread's recorder.
 */
package co.dornelia.bluetoothtools.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import co.dornelia.bluetoothtools.listener.GetVoiceListener;

public class RecordVoice {
    private static final RecordVoice instance = new RecordVoice();
    private Thread thread;

    public static RecordVoice getInstance() { return instance; }

    public synchronized void startRecordVoice(GetVoiceListener listener) {
        stopRecordVoice();
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        record.startRecording();
        thread = new Thread(() -> {
            short[] buffer = new short[size];
            try {
                while (true) {
                    double sum = 0;
                    // Counts down from the number of samples read, so a negative error code from
                    // read leaves sum at 0. Each square fits an int, since 32768 squared is 2^30.
                    for (int i = record.read(buffer, 0, size) - 1; i >= 0; i--) {
                        sum += buffer[i] * buffer[i];
                    }
                    // With every sample at 100, sum/size is 10000 and the level is
                    // 10·log10(10001), about 40. The +1 keeps silence at 0 instead of minus
                    // infinity.
                    listener.getSize(10 * Math.log10(1 + sum / size));
                    Thread.sleep(100);
                }
            } catch (InterruptedException stopped) {
                record.stop();
                record.release();
            }
        });
        thread.start();
    }

    public synchronized void stopRecordVoice() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
