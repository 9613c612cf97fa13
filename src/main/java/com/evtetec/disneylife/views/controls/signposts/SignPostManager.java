package com.evtetec.disneylife.views.controls.signposts;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Single shared queue that shows signposts one at a time, advancing on each click.
 */
public class SignPostManager implements SignPost.OnSignPostClickedListener {
    private static final int SIGN_POST_DELAY = 500;
    private static final String TAG = SignPostManager.class.getCanonicalName();
    private Queue<SignPostView> signPostViewQueue;
    private static SignPostManager ourInstance;
    private boolean clickPending;

    private Activity mActivity;
    ViewGroup _signPostBackgroundLayout;
    int parentIndex;

    public static SignPostManager getInstance() {
        if(ourInstance == null) {
            ourInstance = new SignPostManager();
        }
        return ourInstance;
    }

    public void init(Activity mActivity, ViewGroup signPostBackgroundLayout) {
        this.mActivity = mActivity;
        this._signPostBackgroundLayout = signPostBackgroundLayout;
        // Signposts are inserted at the child count taken here, above the children present at
        // init.
        parentIndex = _signPostBackgroundLayout.getChildCount(); // set the child count of the pane as the layer we will be added to.
        // Every init starts an empty queue, dropping any pending signposts; addSignPostView needs
        // this to have run.
        signPostViewQueue = new LinkedList<>();
    }

    public void addSignPostView(SignPostModel model) {
        //Adding signposts view into queue.
        SignPostView signPostView = new SignPostView(mActivity);
        signPostView.setSignPostModel(model);

        signPostView.setTarget(new SignPostViewTarget(model.getViewTarget()), new SignPostViewTarget(model.getViewTargetOffset()));
        // The manager listens to every bubble so a click advances the queue.
        signPostView.getSignPost().addSignPostClickedListener(this);
        signPostViewQueue.add(signPostView);
    }


    // Returns the top element of the queue
    public SignPostView signPostQueuePeek() {
       return signPostViewQueue.peek(); // get the top of the queue
    }

    public void showSignPostView() {
        if(!signPostViewQueue.isEmpty()) {
            // Only the head is shown; the rest wait until it is clicked.
            signPostViewQueue.peek().showSignPostView(_signPostBackgroundLayout, parentIndex);
        }
    }

    // Incrementing the signpost queue and remove the element at the top.
    @Override
    public void onSignPostClicked(final SignPostModel signPostModel) {
        // 500 ms after the click, the head leaves the queue, the model's completion listener runs,
        // then the next signpost appears.
        if (clickPending) {
            return;
        }
        clickPending = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickPending = false;
                // Polled before onPostExecute, so the listener already sees the queue without the
                // clicked signpost.
                signPostViewQueue.poll(); // remove the top of the signPostView Queue
                signPostModel.onPostExecute(); // let consumer of the signpostView respond after click.

                if (!signPostViewQueue.isEmpty()) {
                    signPostViewQueue.element().showSignPostView(_signPostBackgroundLayout, parentIndex); // show the next signpostView in the queue.
                }
            }
        }, SIGN_POST_DELAY);
    }
}
