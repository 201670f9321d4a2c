package model;

/**
 * One lesson of 弟子规 (dizigui: title, content) or 百家姓 (baijiaxing: description, verse), with
 * one pinyin syllable per character and the base name of its audio file.
 */
public class Lesson {
    private String title;
    private String content;
    private String description;
    private String verse;
    private String pinyin;
    private String audioName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
