/*
 * answer and answered both start false, and setAnswer writes both together. So isAnswered
 * separates an explicit "no" from no reply.
 */
package org.pelnolia.app.xray;

/**
 * MRI 問卷的一題: 題目與是/否回答。未回答前 isAnswered 為 false。
 */
public class QuestionModel {
    private String questionText;
    private boolean answer;
    private boolean answered;

    public QuestionModel(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionText() {
        return questionText;
    }

    /**
     * true 為「是」。未回答時為 false。
     */
    public boolean getAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
        // Set even when answer is false, so a "no" still counts as answered. Nothing here clears
        // it again.
        this.answered = true;
    }

    public boolean isAnswered() {
        return answered;
    }
}
