// Stand-in for the Tencent real-time ASR SDK: what to recognise from and how to filter the text; ids are unique per build().
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int requestId;
    private final AudioRecordDataSource dataSource;
    private final AudioRecognizeTemplate template;
    private final int filterDirty;
    private final int filterModal;
    private final int filterPunc;
    private final int convertNumMode;
    private final int needvad;
    private final String hotWordId;

    private AudioRecognizeRequest(Builder b) {
        requestId = IDS.incrementAndGet();
        dataSource = b.dataSource;
        template = b.template;
        filterDirty = b.filterDirty;
        filterModal = b.filterModal;
        filterPunc = b.filterPunc;
        convertNumMode = b.convertNumMode;
        needvad = b.needvad;
        hotWordId = b.hotWordId;
    }

    public int getRequestId() { return requestId; }

    public AudioRecordDataSource getDataSource() { return dataSource; }

    public AudioRecognizeTemplate getTemplate() { return template; }

    public int getFilterDirty() { return filterDirty; }

    public int getFilterModal() { return filterModal; }

    /** 0 keeps punctuation, 1 drops a sentence-final full stop, 2 drops all punctuation. */
    public int getFilterPunc() { return filterPunc; }

    public int getConvertNumMode() { return convertNumMode; }

    public int getNeedvad() { return needvad; }

    public String getHotWordId() { return hotWordId; }

    public static class Builder {
        private AudioRecordDataSource dataSource;
        private AudioRecognizeTemplate template = new AudioRecognizeTemplate("16k_zh", 1);
        private int filterDirty;
        private int filterModal;
        private int filterPunc;
        private int convertNumMode = 1;
        private int needvad;
        private String hotWordId;

        public Builder pcmAudioDataSource(AudioRecordDataSource source) { dataSource = source; return this; }

        public Builder template(AudioRecognizeTemplate t) { template = t; return this; }

        public Builder setFilterDirty(int v) { filterDirty = v; return this; }

        public Builder setFilterModal(int v) { filterModal = v; return this; }

        public Builder setFilterPunc(int v) { filterPunc = v; return this; }

        public Builder setConvert_num_mode(int v) { convertNumMode = v; return this; }

        public Builder setNeedvad(int v) { needvad = v; return this; }

        public Builder setHotWordId(String id) { hotWordId = id; return this; }

        public AudioRecognizeRequest build() { return new AudioRecognizeRequest(this); }
    }
}
