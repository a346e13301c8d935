/*
 * Holds one quiz question: its text, picture name, category, id and info text, three answers, and
 * per-question flags for answered, favourite and recently wrong. Each answer records whether it is
 * correct and whether the user has chosen it. Callers address answers by 1-based position in the
 * current list order, so shuffling changes which answer a number refers to. Scoring compares the
 * chosen flags with the correct flags.
 */
package ch.gardeno.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Question {
    public static class Answer {
        private String answerString;
        /**
         * Set by toggleAnswerAtPosition and reset by clearAnswers.
         */
        private boolean isChosen = false;
        private boolean answerIsCorrect;
        private String pictureName;

        public Answer(String answerString, boolean answerIsCorrect) {
            this.answerString = answerString;
            this.answerIsCorrect = answerIsCorrect;
        }

        public String getAnswer() {
            return answerString;
        }

        public boolean isAnswerCorrect() {
            return answerIsCorrect;
        }

        /**
         * Can only switch the flag on; no method switches it back off.
         */
        public void setAnswerCorrect() {
            answerIsCorrect = true;
        }

        public boolean isChosen() {
            return isChosen;
        }

        public void setIsChosen(final boolean isChosen) {
            this.isChosen = isChosen;

        }

    }

    private List<Answer> answers = new ArrayList<Answer>();
    private String pictureName;
    private Category category;
    private int id;
    private String questionString;
    private boolean isAnswered;
    private boolean isFavourite;
    private boolean isRecentlyWronglyAnswered;
    private String infoString;
    private boolean isTabletExamFavourite = false;

    public Category getCategory() {
        return category;
    }

    public enum Category {
        EXPRESSIONS100, WEATHER200, LAW300, SIGNS400, SEAMANSHIP500, DUANE600, BORDERS700, EXAM, REPEATEXAMQUESTIONS, FAVOURITE
    }

    public Question(String pictureName, String question, Answer firstAnswer, Answer secondAnswer, Answer thirdAnswer,
                    Category category, final int id, String infoString) {
        // An empty picture name is stored as "none"; a null name throws NullPointerException when
        // length() is called.
        if (pictureName.length() > 0) {
            this.pictureName = pictureName;
        } else {
            this.pictureName = "none";
        }
        this.questionString = question;
        // The answers keep their argument order until shuffleAnswers runs.
        answers.addAll(Arrays.asList(firstAnswer, secondAnswer, thirdAnswer));
        this.category = category;
        this.id = id;
        this.infoString = infoString;
    }

    public void shuffleAnswers() {
        Collections.shuffle(answers);
    }

    public void setQuestion(String toSet) {
        questionString = toSet;
    }

    public String getQuestion() {
        return questionString;
    }

    public boolean hasCategory(Category category) {
        return this.category == category;
    }

    public String getPictureName() {
        return pictureName;
    }

    /**
     * Returns the live list, so changes made through it affect toggling and scoring.
     */
    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public int getID() {
        return id;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setIsAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public ArrayList<Integer> getAnswersGiven() {
        // Positions are 1-based: answers chosen at indexes 0 and 2 give [1, 3].
        ArrayList<Integer> answersGivenNumbersWithOffset = new ArrayList<Integer>();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isChosen())
                answersGivenNumbersWithOffset.add(i + 1);
        }
        return answersGivenNumbersWithOffset;
    }


    public void toggleAnswerAtPosition(final int i) {
        // i is 1-based; 0 or a value above the answer count throws IndexOutOfBoundsException.
        Answer answerToChange = answers.get(i - 1);
        if (answerToChange.isChosen()) {
            answerToChange.setIsChosen(false);
        } else {
            answerToChange.setIsChosen(true);
        }
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isRecentlyWronglyAnswered() {
        return isRecentlyWronglyAnswered;
    }

    public void setRecentlyWronglyAnswered(boolean isRecentlyWronglyAnswered) {
        this.isRecentlyWronglyAnswered = isRecentlyWronglyAnswered;
    }

    public String getInfoString() {
        return infoString;
    }

    public void clearAnswers() {
        for (Answer answer : answers) {
            answer.setIsChosen(false);
        }
    }

    public boolean isTabletExamFavourite() {
        return isTabletExamFavourite;
    }

    public void setIsTabletExamFavourite(boolean isTabletExamFavourite) {
        this.isTabletExamFavourite = isTabletExamFavourite;
    }


    /**
     * Uses the same 1-based numbering as getAnswersGiven, so the two lists can be compared
     * directly.
     */
    public ArrayList<Integer> getNumbersOfCorrectAnswers() {
        ArrayList<Integer> corrections = new ArrayList<Integer>();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isAnswerCorrect()) {
                corrections.add(i+1);
            }
        }
        return corrections;
    }

    // choosing none or all answers counts every answer as an error
    public int getErrorPoints(){
        int numberOfAnswers = answers.size();
        int errorCount = numberOfAnswers;
        int givenAnswers = getQuantityOfChosenAnswers();
        // Example: with three answers, choosing none or all three returns 3, whatever the correct
        // flags are.
        if(givenAnswers==0 || givenAnswers == answers.size())
            return numberOfAnswers;
        errorCount = 0;
        for (int i = 0; i < answers.size(); i++) {
            // Counts each answer whose chosen flag differs from its correct flag. Example: correct
            // {1, 2} and chosen {1} leaves answer 2 missed, for 1 point.
            if(answers.get(i).isChosen() && !answers.get(i).isAnswerCorrect()
            || !answers.get(i).isChosen() && answers.get(i).isAnswerCorrect())
                errorCount++;
        }
        return errorCount;
    }

    private int getQuantityOfChosenAnswers(){
        int numberOfChosenAnswers = 0;
        for (int i = 0; i < answers.size(); i++) {
            if(answers.get(i).isChosen())
                numberOfChosenAnswers++;
        }
        return numberOfChosenAnswers;
    }

    public boolean isAnsweredCorrectly(){
        // Because choosing none or every answer scores every answer as an error, such a selection
        // never counts as correct.
        return getErrorPoints() == 0;
    }

}
