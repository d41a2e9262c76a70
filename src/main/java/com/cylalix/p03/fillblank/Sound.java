package com.cylalix.p03.fillblank;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Uses one SoundPool per sound. load is asynchronous, so a play right after construction may be
 * silent until loading completes.
 */
public class Sound {
    private int sound_file; 
    private SoundPool sound_pool; // Android的音效池，用於播放音效
    private int sound_beep; // Sound ID

    Sound() {
    }

    Sound(Context iContext, int iSoundFile) {
        init(iContext, iSoundFile);
    }

    // 设置Sound *
    private void init(Context iContext, int iSoundFile) {
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 构造音效池，第一个参数代表最大支持声音数目，第二个参数代表声音类型，第三个参数代表采样质量
        sound_file = iSoundFile;
        sound_beep = sound_pool.load(iContext, sound_file, 1); // 加载音频文件, 获得声音ID
    }

    public void play() {
        // 說明如下：soundPool.play(soundID, leftVolume, rightVolume, priority, loop, rate)
        // 1 soundID 是声音ID，到时可直接用ID来操纵该声音
        // 2 leftVolume 是左声道音量
        // 3 rightVolume 是右声道音量
        // 4 priority 为多个音频同时播放时指明优先级，数字越大表示优先级别越高
        // 5 loop 为循环播放次数
        // 6 rate 为播放速率，速率最低0.5最高为2.0
        sound_pool.play(sound_beep, 1, 1, 0, 0, 1);
    }
}
