package rentebex.listener;

/**
 * The game's callback held by GlobalState; nothing in the SDK calls a member of it yet.
 */
public interface CallbackListener {

}
