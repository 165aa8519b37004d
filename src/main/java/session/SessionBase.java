package session;

import com.belrazo.meetsdk.MxSession;

/**
 * Base class for meet sessions.
 */
public abstract class SessionBase extends MxSession {

}
