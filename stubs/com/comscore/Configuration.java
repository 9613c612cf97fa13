// Stand-in for the comScore SDK's Configuration (not served here): keeps the publisher clients
// that the app adds.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<PublisherConfiguration> clients = new ArrayList<>();

    Configuration() {
    }

    public synchronized void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    synchronized List<PublisherConfiguration> getClients() {
        return new ArrayList<>(clients);
    }
}
