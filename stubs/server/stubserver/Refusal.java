package stubserver;

/**
 * A call the server turns down: answered with this HTTP status and an ErrorBean body
 * {"status":status,"message":message}.
 */
class Refusal extends RuntimeException {

    final int status;

    Refusal(int status, String message) {
        super(message);
        this.status = status;
    }
}
