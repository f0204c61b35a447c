package server;

// One backend endpoint: computes the answer (a JSON-able object, or a String served as HTML) from the request.
public interface Api {
	Object handle(Req req) throws Exception;
}
