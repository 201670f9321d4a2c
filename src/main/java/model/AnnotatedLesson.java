/*
 * Plain mutable holder with one getter and setter per field and no checks, filled one database row
 * at a time through the setters. SzjLessonDao sets description, qidi, content, annotation and
 * audioName, and QzwLessonDao sets title, note, text, words and audioName, so on each lesson the
 * other group of four stays null.
 */
package model;

/**
 * One lesson of 三字经 (sanzijing: description, qidi, content, annotation) or 千字文 (qianziwen:
 * title, note, text, words), with the base name of its audio file. annotation and words hold one
 * pinyin syllable per character.
 */
public class AnnotatedLesson {
    private String description;
    private String qidi;
    private String content;
    private String annotation;
    /**
     * These four are null on any lesson read by SzjLessonDao, just as the four fields above are
     * null on those read by QzwLessonDao.
     */
    private String title;
    private String note;
    private String text;
    private String words;
    private String audioName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQidi() {
        return qidi;
    }

    public void setQidi(String qidi) {
        this.qidi = qidi;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }
}
