package listener;

/** Choice made on the audio and subtitle screen (list indexes). */
public interface TrackSelectListener {
    void onAudioSelected(int index);

    void onSubtitleSelected(int index);
}
