// Stand-in for ExoPlayer 2.5's upstream.DefaultDataSourceFactory: makes DefaultDataSources over a base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DefaultDataSource createDataSource() {
        // Unlike ExoPlayer, the stub keeps but never passes on the context.
        return new DefaultDataSource(listener, baseDataSourceFactory.createDataSource());
    }
}
