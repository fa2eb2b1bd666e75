// Stand-in for the vendor's in-app messaging engine client: the calls the engine makes into the
// app. MainAppProcessor decodes them from the engine's Thrift messages.
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TException;

import java.util.List;

import commdata.AnalyticsEvent;
import commdata.CommPlacement;
import commdata.MessageRequest;
import commdata.ShowRequest;

public interface MainAppIface {

    void dismissMessage(CommPlacement placement) throws TException;

    void fetchHtml(String uri) throws TException;

    void log(String message) throws TException;

    void placementsAvailable(List<CommPlacement> placements) throws TException;

    void sendAnalyticsEvent(AnalyticsEvent analyticsEvent) throws TException;

    void show(ShowRequest showRequest) throws TException;

    void getMessages(MessageRequest request) throws TException;
}
