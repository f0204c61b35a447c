// One backend endpoint: computes the answer (a JSON-able object, or a String served as HTML) from the request.
package server;

public interface Api {
	Object handle(Req req) throws Exception;
}
