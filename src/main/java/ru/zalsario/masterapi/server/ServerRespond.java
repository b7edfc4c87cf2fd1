package ru.zalsario.masterapi.server;

/**
 * Respond class (get this class as result for sending query to server)
 */
public class ServerRespond {
    public final RespondType respondType;
    /**
     * respond is null for EXCEPTION_ON_EXECUTION, otherwise it is the body text.
     */
    public final String respond;

    public ServerRespond(RespondType respondType, String respond) {
        this.respondType = respondType;
        this.respond = respond;
    }

    public enum RespondType {
        EXCEPTION_ON_EXECUTION,
        SUCCESSFUL
    }
}
