package session;

import android.os.Handler;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Singleton that receives session events and forwards them to the
 * registered event listener.
 */
public class SessionManager implements MxSession.OnSessionEventListener {
	private static final String TAG = SessionManager.class.getSimpleName();
	/**
	 * Created when the singleton is built during class initialization, so it binds to the Looper
	 * of the thread that first uses this class.
	 */
	private Handler handler = new Handler();

	/**
	 * Created eagerly, so getInstance() never returns null.
	 */
	private static SessionManager instance = new SessionManager();

	/**
	 * @return an instance of the session manager singleton.
	 */
	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Private constructor.
	 */
	private SessionManager() {
		Log.w(TAG,	"MxSessionManager");
	}

	/**
	 * Holds API call callback; cleared when the session ends.
	 */
	private ApiCallback callback = null;

	/**
	 * The manager starts disconnected with no user state.
	 */
	private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
	private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;

	/**
	 * Holds the event listener.
	 */
	private MxSession.OnSessionEventListener listener;

	/**
	 * Registers the listener every session event is forwarded to; null stops forwarding.
	 */
	public void setOnSessionEventListener(MxSession.OnSessionEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Queue of pending events.
	 */
	private BlockingQueue<Runnable> pendingEvents = new ArrayBlockingQueue<>(5);

	/**
	 * @return the current session; not tracked here, so always null.
	 */
	public SessionBase getSession() {
		return null;
	}

	/**
	 * Called when current session starts to reconnect.
	 */
	@Override
	public void onSessionStartReconnecting(MxSession session) {
		Log.w(TAG, "onSessionStartReconnecting");
		// Every event is forwarded only when a listener is set. Without one, the event is only
		// logged.
		if (listener != null) {
			listener.onSessionStartReconnecting(session);
		}
	}

	/**
	 * 	Called when session is reconnected
	 */
	@Override
	public void onSessionReconnected(MxSession session){
		Log.w(TAG, "onSessionReconnected");
		if (listener != null) {
			listener.onSessionReconnected(session);
		}
	}

	/**
	 *  Called when session reconnect operation is timed out
	 */
	@Override
	public void onSessionReconnectTimeout(MxSession session){
		Log.w(TAG, "onSessionReconnectTimeout");
		if (listener != null) {
			listener.onSessionReconnectTimeout(session);
		}
	}

	/**
	 *	Called while recording status is changed
	 */
	@Override
	public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status){
		Log.w(TAG, "onRecordingStatusChanged");
		if (listener != null) {
			listener.onRecordingStatusChanged(session,status);
		}
	}

	/**
	 *  Called when a session component is started
	 */
	@Override
	public void onComponentStarted(MxSession session, MxSession.ComponentType type){
		Log.w(TAG, "onComponentStarted type=" + type);
		if (listener != null) {
			listener.onComponentStarted(session,type);
		}
	}

	/**
	 * 	Called while Participant enters the session
	 */
	@Override
	public void onParticipantJoined(MxSession session, Participant participant) {
		// The log labels use roster wording for participant events.
		Log.w(TAG, "onRosterEnter participant=" + participant);
		if (listener != null) {
			listener.onParticipantJoined(session,participant);
		}
	}

	/**
	 * 	Called while Participant state changed
	 */
	@Override
	public void onParticipantUpdated(MxSession session, Participant participant) {
		Log.w(TAG, "onRosterUpdate participant=" + participant);
		if (listener != null) {
			listener.onParticipantUpdated(session,participant);
		}
	}

	/**
	 *  Called while Participant leaves the session
	 */
	@Override
	public void onParticipantLeft(MxSession session, Participant participant) {
		Log.w(TAG, "onRosterLeft participant=" + participant);
		if (listener != null) {
			listener.onParticipantLeft(session,participant);
		}
	}


	/**
	 *  Called after local participant is ended session and leaved from it
	 */
	@Override
	public void onSessionEnded(MxSession session) {
		Log.w(TAG, "onSessionEnded ");
		// The stored callback is cleared before the event is forwarded.
		this.callback = null;
		if(listener != null){
			listener.onSessionEnded(session);
		}
	}

	/**
	 *  Indicate session lock or unlock is changed
	 */
	@Override
	public void onSessionLockStateChange(boolean isLocked){
		// Unlike the other events, lock changes are not logged.
		if (listener != null) {
			listener.onSessionLockStateChange(isLocked);
		}
	}




}
