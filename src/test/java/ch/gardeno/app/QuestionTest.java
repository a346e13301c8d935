/*
 * Traces error points for one question whose answers 1 and 3 are correct: choosing none or all
 * three costs 3, otherwise each wrong choice or missed correct answer costs one, e.g. choosing
 * only 1 misses 3 for 1 point, and choosing 1 and 2 gives 2.
 */
package ch.gardeno.app;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuestionTest {

    @Test
    public void errorPointsCountEveryAnswerWhenNoneOrAllAreChosenElseEachMistake() {
        Question question = new Question("", "q", new Question.Answer("a", true), new Question.Answer("b", false),
                new Question.Answer("c", true), Question.Category.LAW300, 1, "none");
        assertEquals(3, question.getErrorPoints());
        question.toggleAnswerAtPosition(1);
        assertEquals(1, question.getErrorPoints());
        question.toggleAnswerAtPosition(3);
        assertEquals(0, question.getErrorPoints());
        assertTrue(question.isAnsweredCorrectly());
        question.toggleAnswerAtPosition(2);
        assertEquals(3, question.getErrorPoints());
        question.toggleAnswerAtPosition(3);
        assertEquals(2, question.getErrorPoints());
        assertEquals("none", question.getPictureName());
    }
}
