/*
 * Declares the remote calls a signed-in session offers: GET with or without query parameters, POST
 * with or without a typed answer, and renewal of the token. Each method declares RemoteException,
 * as RMI requires of a Remote interface's methods. The typed calls return an instance of the
 * ApiReturnValue subclass passed as clazz, which must be serializable to cross the RMI boundary.
 */
package fi.ixralio.geni.comm;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import fi.ixralio.geni.comm.api.ApiReturnValue;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The signed-in session with the service, bound as "GeniCommunication" in the local RMI registry so
 * that every copy of the program shares it.
 */
public interface GeniCommunication extends Remote {

    <T extends ApiReturnValue> T getData(String baseUrl, Class<T> clazz)
            throws RemoteException, InterruptedException, URISyntaxException;

    <T extends ApiReturnValue> T getData(String baseUrl, Map<String, String> parameters, Class<T> clazz)
            throws RemoteException, InterruptedException, URISyntaxException;

    /**
     * The void form sends the parameters and hands no answer object back.
     */
    void postData(String baseUrl, Map<String, String> parameters)
            throws RemoteException, JsonMappingException, JsonParseException, ProtocolException, MalformedURLException, InterruptedException, URISyntaxException, IOException;

    <T extends ApiReturnValue> T postData(String baseUrl, Map<String, String> parameters, Class<T> clazz)
            throws RemoteException, JsonMappingException, JsonParseException, ProtocolException, MalformedURLException, InterruptedException, URISyntaxException, IOException;

    /**
     * GeniCommunicationServer.serve calls this every 50 minutes to keep the shared session's token
     * valid.
     */
    void refreshToken() throws RemoteException, IOException;
}
