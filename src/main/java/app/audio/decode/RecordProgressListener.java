package app.audio.decode;

/**
 * Progress of AudioSaveThread while it writes the vocal and accompaniment files.
 */
public interface RecordProgressListener {

    void onRecordProgress(float progress);

    /**
     * @param recording true when the recording was kept, false when it was stopped
     */
    void onRecordFinished(boolean recording);
}
