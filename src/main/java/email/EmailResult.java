package email;

/**
 * Body of the server's answer to an e-mail upload. No field of it is read: a 2xx answer whose JSON
 * Gson can parse counts as sent.
 */
public class EmailResult {
}
