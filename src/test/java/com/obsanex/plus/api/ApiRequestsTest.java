/*
 * Calls ApiRequests directly, runs the answers through ResponseMapper, and checks that a failing
 * request is retried through RetryWithDelay before its error comes through. The answer helper
 * subscribes on the main thread as the screens do and pumps the main looper until a value or an
 * error arrives.
 */
package com.obsanex.plus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ResponseMapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listAndSearchReachTheParsedModel() throws Exception {
        List<String> dramas = titles(ResponseMapper.parseMoviesByType(
                answer(ApiRequests.discoverByGenre(context, "18", 1, 0, "")), 0));
        assertEquals(Arrays.asList("Harbour Lights", "The Quiet Orchard"), dramas);

        List<String> found = titles(ResponseMapper.parseMoviesByType(
                answer(ApiRequests.searchPaged(context, "iron", 1, "movie")), 0));
        assertEquals(Arrays.asList("Iron Meridian"), found);
    }

    @Test
    public void errorAnswerIsRetriedThenReachesTheErrorPath() throws Exception {
        // An array lets the lambda below change the count.
        int[] attempts = {0};
        // doOnSubscribe counts each subscription, and retryWhen subscribes again on each failure,
        // so the count is the number of attempts made.
        Object answer = answer(ApiRequests.fetchSeasons(context, "movie", 999)
                .doOnSubscribe(d -> attempts[0]++)
                .retryWhen(new RetryWithDelay(3, 100)));
        assertTrue(answer instanceof HttpException);
        assertEquals(404, ((HttpException) answer).code());
        // With RetryWithDelay(3, 100) the test expects three attempts in all before the 404
        // reaches the error path.
        assertEquals(3, attempts[0]);
    }

    /** Subscribes as the screens do (answer on the main thread) and returns the value or the error. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Observable<?> request) throws InterruptedException {
        // One slot holds either the value or the error, whichever arrives.
        Object[] result = {null};
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(value -> result[0] = value, error -> result[0] = error);
        // Polls up to 200 times at 50 ms, about ten seconds; idle() runs the main looper so
        // answers posted through observeOn are delivered. On timeout the result is null.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (T) result[0];
    }

    /**
     * Keeps the order of the parsed list, which the assertions above compare.
     */
    private static List<String> titles(ArrayList<Movies> movies) {
        List<String> titles = new ArrayList<>();
        for (Movies movie : movies) titles.add(movie.getTitle());
        return titles;
    }
}
