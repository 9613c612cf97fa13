/*
 * Shows, as a number over a drawn circle, how many downloads are downloading or queued, optionally
 * limited to one content model class. updateCounter rebuilds the tracked list from DownloadManager
 * and registers this view for each tracked download's events, and clear removes those
 * registrations. Per-item status events call updateProgress, which only recounts the tracked list,
 * while queue additions and global events rebuild it through updateCounter. Attaching to a window
 * registers the global receiver and counts; detaching outside edit mode unregisters both kinds.
 * When the count reaches zero the view is hidden.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.DownloadManager;

import java.util.ArrayList;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.message.DownloadStatusBroadcastReceiver;

public class DownloadCounter extends RelativeLayout implements DownloadStatusBroadcastReceiver.IListener, DownloadEventManager.IDownloadsGlobalEventReceiver
{
    TextView progressText;
    /**
     * Shared by onDraw for the circle; the active and inactive state setters change its colour.
     */
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    final static float FULL_CIRCLE = 360.0f;

    /**
     * Pixel defaults used when the attributes are absent: size is the square the circle is centred
     * in, radius is the circle actually drawn.
     */
    float size = 30.0f;
    float radius = 15.0F;
    float percent = 40.0f;

    /**
     * Null counts every download; otherwise only downloads whose model class is exactly this class
     * are counted.
     */
    Class type;

    /**
     * Each entry holds a per-download event registration, so the list must be emptied through
     * clear, which unregisters them, not cleared directly.
     */
    ArrayList<DownloadedInfo> downloads = new ArrayList<>();

    public DownloadCounter(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        //Get custom attribs
        TypedArray a;
        a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DownloadCounter, 0, 0);

        try
        {
            // Styleable indices as read here: 0 circle colour, 1 radius, 2 indicator size, 4 text
            // colour, 5 text size in pixels with a default of 12.
            size = a.getDimension(2, size);
            radius = a.getDimension(1, radius);

            this.circlePaint.setColor(a.getColor(0, getResources().getColor(R.color.download_counter_circle)));
            this.circlePaint.setStrokeWidth(getResources().getDimension(R.dimen.counter_indicator_stroke));
            this.progressText = new TextView(getContext());
            this.progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(5, 12f));
            this.progressText.setTextColor(a.getColor(4, getResources().getColor(R.color.download_counter_text)));
            this.progressText.setText(String.valueOf(0));

            addView(this.progressText);
        }
        finally
        {
            a.recycle();
        }

        // Giving the layout a background, even a transparent one, lets the framework call its
        // onDraw, which paints the circle.
        this.setBackgroundColor(Color.TRANSPARENT);

        if (!isInEditMode())
        {
            percent = 0.0f;
        }
    }

    public void setType(Class type)
    {
        this.type = type;
        // Recounts at once so the filter takes effect without waiting for an event.
        this.updateCounter();
    }

    private void updateCounter()
    {

        // Clearing first drops earlier registrations, so a recount never registers this view twice
        // for the same download.
        this.clear();

        for (DownloadedInfo info : DownloadManager.getInstance().getDownloadedInfoValues())
        {
            if (DownloadManager.isDownloading(info) || DownloadManager.isQueued(info))
            {
                // Classes are compared by identity, so a subclass of type does not match.
                Class t = DownloadManager.getInstance().getContentManager(info.ProductExternalId).baseItemModel.getClass();
                if (t == this.type || this.type == null)
                {
                    downloads.add(info);
                    DownloadEventManager.getInstance().registerDownloadEventReceiver(info.ProductExternalId, this);
                }
            }
        }

        if (this.downloads.size() == 0)
        {
            // Hiding is posted and the list is checked again when it runs, so a count that became
            // non-zero in the meantime keeps the view visible.
            this.post(new Runnable() {
                @Override
                public void run()
                {
                    if (DownloadCounter.this.downloads.size() == 0)
                    {
                        DownloadCounter.this.setVisibility(View.GONE);
                    }
                }
            });
        }
        else
        {
            this.setVisibility(View.VISIBLE);
            this.progressText.setText(String.valueOf(downloads.size()));
        }
    }

    private void clear()
    {
        for(DownloadedInfo info : this.downloads)
        {
            DownloadEventManager.getInstance().removeDownloadEventReceiver(info.ProductExternalId, this);
        }
        this.downloads.clear();
    }


    /**
     * Re-reads each tracked download's status by id and counts those still downloading or queued;
     * it adds no new downloads, keeps all registrations and never makes the view visible again,
     * which only updateCounter does.
     */
    private void updateProgress()
    {
        int c = 0;
        for(DownloadedInfo info : this.downloads)
        {
            info = DownloadManager.getInstance().getDownloadedInfo(info.ProductExternalId);

            if(DownloadManager.isDownloading(info) || DownloadManager.isQueued(info))
            {
                c++;
            }
        }

        if( c != 0)
        {
            this.progressText.setText(String.valueOf(c));
            this.invalidate();
        }
        else
        {
            this.setVisibility(View.GONE);
            this.invalidate();
        }
    }

    public void setInactiveState()
    {
        setDownloadCounterGroupColor(R.color.download_counter_inactive_text, R.color.download_counter_inactive_circle);
    }

    public void setActiveState()
    {
        setDownloadCounterGroupColor(R.color.download_counter_active_text, R.color.download_counter_active_circle);
    }

    private void setDownloadCounterGroupColor(int textColor, int circleColor)
    {
        this.progressText.setTextColor(getResources().getColor(textColor));
        this.circlePaint.setColor(getResources().getColor(circleColor));
        this.invalidate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Global events lead to a full recount through onGlobalDownloadEvent.
        DownloadEventManager.getInstance().registerGlobalDownloadEventReceiver(this);

        if (!isInEditMode())
        {
            this.updateCounter();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (!isInEditMode())
        {
            DownloadEventManager.removeGlobalDownloadEventReceiver(this);
            // Removes the per-download registrations that updateCounter made.
            clear();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(this.getVisibility() == View.VISIBLE)
        {
            //Draw the circle progress indicator
            float indicatorTopMargin = (this.getWidth() - (size)) / 2f;

            float x = indicatorTopMargin + (size / 2f);
            float y = indicatorTopMargin + (size / 2f);

            canvas.drawCircle(x, y, radius, this.circlePaint);
        }
    }

    /**
     * Retrieval, rearrangement, start and progress events leave the count unchanged.
     */
    @Override
    public void onDownloadsRetrieved()
    {

    }

    @Override
    public void onDownloadsRearranged(DownloadRearrangeResponse response)
    {

    }

    @Override
    public void OnDownloadAddedToQueue(DownloadStatusBroadcastMessage msg)
    {
        // A newly queued download is not tracked yet, so the list is rebuilt rather than
        // recounted.
        updateCounter();
    }

    @Override
    public void OnDownloadStarted(DownloadStatusBroadcastMessage msg)
    {

    }

    @Override
    public void OnDownloadPaused(DownloadStatusBroadcastMessage msg)
    {
        // A paused download counts only while DownloadManager still reports it as downloading or
        // queued.
        updateProgress();
    }

    @Override
    public void OnDownloadCompleted(DownloadStatusBroadcastMessage msg)
    {
        updateProgress();
    }

    @Override
    public void OnDownloadErrored(DownloadStatusBroadcastMessage msg)
    {
        updateProgress();
    }

    @Override
    public void OnDownloadDeleted(DownloadStatusBroadcastMessage msg)
    {
        updateProgress();
    }

    @Override
    public void OnDownloadSuspended(DownloadStatusBroadcastMessage msg)
    {
        updateProgress();
    }

    @Override
    public void OnDownloadProgress(DownloadStatusBroadcastMessage msg)
    {

    }

    @Override
    public void OnDownloaderInterruptCompleted(DownloadStatusBroadcastMessage msg)
    {
        updateProgress();
    }

    @Override
    public void onGlobalDownloadEvent(DownloadStatusBroadcastMessage msg, DownloadEventManager.DownloadEventState state)
    {
        updateCounter();
    }
}
