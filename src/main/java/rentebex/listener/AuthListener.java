package rentebex.listener;

/**
 * Told how the real-name dialog ended: entered without verification (guest, agreement only or a
 * third-party login), or verified.
 */
public interface AuthListener {

	void onEnterGame();

	void onVerified();

}
