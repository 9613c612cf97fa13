/*
 * Submits more blocking tasks than 2 × processors to the ThreadPoolScheduler singleton and holds
 * them all on one gate until they are all submitted. It then expects every task to finish within
 * 10 seconds, which shows that tasks queued behind busy threads still run.
 */
package sdk.contentdirect.common.threading;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolSchedulerTest {

    @Test
    public void tasksBeyondTheBusyThreadsWaitTheirTurnAndAllRun() throws Exception {
        // On 4 processors this gives 9 tasks, one more than twice the core count.
        int count = 2 * Runtime.getRuntime().availableProcessors() + 1;
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(count);
        for (int i = 0; i < count; i++) {
            ThreadPoolScheduler.getInstance().execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the task still counts down, so done can
                    // reach zero.
                    Thread.currentThread().interrupt();
                }
                done.countDown();
            });
        }
        gate.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
