package ch.gardeno.util;

import android.content.Context;

import java.util.Random;

/**
 * Picks one of the numbered top images (drawables top1 to top10) at random.
 */
public class RandomTopImageProvider {

    private Random random = new Random();

    /**
     * Returns the drawable id of one of the given image numbers, e.g. 3 gives R.drawable.top3.
     */
    public int getImageId(Context context, int... imageNumbers) {
        int number = imageNumbers[random.nextInt(imageNumbers.length)];
        return context.getResources().getIdentifier("top" + number, "drawable", context.getPackageName());
    }
}
