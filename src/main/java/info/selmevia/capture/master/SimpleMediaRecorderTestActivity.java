package info.selmevia.capture.master;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

public class SimpleMediaRecorderTestActivity extends AppCompatActivity {
    private MediaRecorder mediaRecorder;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTestRecording();
    }

    private void startTestRecording(){
        mediaRecorder = new MediaRecorder();

        // Step 1: Record from the microphone
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Step 2: Set the format of the file content: .mp4
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Step 3: Set the audio codec
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

        // Set output file path
        String outputDir = Environment.getExternalStorageDirectory() + "/capture-helper";

        File dir = new File(outputDir);
        if (!dir.exists()){
            dir.mkdir();
        }

        String outputFile = dir + "/sample.mp4";
        mediaRecorder.setOutputFile(outputFile);


        try {
            // Step 4: Prepare recorder for audio recording
            mediaRecorder.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Step 5: Start recording
        mediaRecorder.start();
        recording = true;
    }

    @Override
    protected void onDestroy() {
        // The microphone is held until the recorder is released.
        if (recording) mediaRecorder.stop();
        mediaRecorder.release();
        super.onDestroy();
    }
}
