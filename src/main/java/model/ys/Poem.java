/*
 * Holds one page of audio poem data as a plain mutable bean. It has no constructor arguments:
 * twenty String fields are filled through setters and read back through matching getters, with no
 * checks or derived values. Every field stays null until its setter is called, so code reading a
 * page must handle null for any field that was never filled. The three numbered groups share an
 * index: lineN, pinyinN and audioKeyN all describe the same row. Code that walks the rows should
 * therefore step through all three groups together, from 1 to 6.
 */
package model.ys;

/**
 * One page of the audio poems (table ysts): line 1 is the title, line 2 the author, lines 3-6 the
 * verses, each with its pinyin and the base name of its audio file; des and qidi are the notes.
 */
public class Poem {
    /**
     * des and qidi sit outside the numbered groups and belong to the page as a whole, not to any
     * one row.
     */
    private String des;
    private String qidi;
    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String line5;
    private String line6;
    /**
     * pinyin1 to pinyin6 line up with line1 to line6 by number, so pinyin1 goes with the title row
     * and pinyin2 with the author row.
     */
    private String pinyin1;
    private String pinyin2;
    private String pinyin3;
    private String pinyin4;
    private String pinyin5;
    private String pinyin6;
    /**
     * audioKey1 to audioKey6 follow the same numbering, so the audio for the verse held in line4
     * is named by audioKey4.
     */
    private String audioKey1;
    private String audioKey2;
    private String audioKey3;
    private String audioKey4;
    private String audioKey5;
    private String audioKey6;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getQidi() {
        return qidi;
    }

    public void setQidi(String qidi) {
        this.qidi = qidi;
    }

    /**
     * Each setter only stores the given reference; nothing here trims, validates or rejects null.
     */
    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public String getLine4() {
        return line4;
    }

    public void setLine4(String line4) {
        this.line4 = line4;
    }

    public String getLine5() {
        return line5;
    }

    public void setLine5(String line5) {
        this.line5 = line5;
    }

    public String getLine6() {
        return line6;
    }

    public void setLine6(String line6) {
        this.line6 = line6;
    }

    public String getPinyin1() {
        return pinyin1;
    }

    public void setPinyin1(String pinyin1) {
        this.pinyin1 = pinyin1;
    }

    public String getPinyin2() {
        return pinyin2;
    }

    public void setPinyin2(String pinyin2) {
        this.pinyin2 = pinyin2;
    }

    public String getPinyin3() {
        return pinyin3;
    }

    public void setPinyin3(String pinyin3) {
        this.pinyin3 = pinyin3;
    }

    public String getPinyin4() {
        return pinyin4;
    }

    public void setPinyin4(String pinyin4) {
        this.pinyin4 = pinyin4;
    }

    public String getPinyin5() {
        return pinyin5;
    }

    public void setPinyin5(String pinyin5) {
        this.pinyin5 = pinyin5;
    }

    public String getPinyin6() {
        return pinyin6;
    }

    public void setPinyin6(String pinyin6) {
        this.pinyin6 = pinyin6;
    }

    public String getAudioKey1() {
        return audioKey1;
    }

    public void setAudioKey1(String audioKey1) {
        this.audioKey1 = audioKey1;
    }

    public String getAudioKey2() {
        return audioKey2;
    }

    public void setAudioKey2(String audioKey2) {
        this.audioKey2 = audioKey2;
    }

    public String getAudioKey3() {
        return audioKey3;
    }

    public void setAudioKey3(String audioKey3) {
        this.audioKey3 = audioKey3;
    }

    public String getAudioKey4() {
        return audioKey4;
    }

    public void setAudioKey4(String audioKey4) {
        this.audioKey4 = audioKey4;
    }

    public String getAudioKey5() {
        return audioKey5;
    }

    public void setAudioKey5(String audioKey5) {
        this.audioKey5 = audioKey5;
    }

    public String getAudioKey6() {
        return audioKey6;
    }

    public void setAudioKey6(String audioKey6) {
        this.audioKey6 = audioKey6;
    }
}
