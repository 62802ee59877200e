package com.dalmeto.kvc;

/**
 * Diese Klasse generiert die Meldungen für übergebene HTTP-Statuscodes.
 */
public class HttpResponse {

	/**
	 * Variable, die die Meldung enthält.
	 */
	private String httpMsg;

	/**
	 * Konstruktor, der {@link #makeMsg(int)} ausführt, um eine Meldung zu erstellen.
	 *
	 * @param httpCode HTTP-Statuscode.
	 */
	public HttpResponse(int httpCode) {
		makeMsg(httpCode);
	}

	/**
	 * Methode, die dem HTTP-Statuscode eine Meldung zuweist.
	 *
	 * @param httpCode HTTP-Statuscode.
	 */
	private void makeMsg(int httpCode) {

		switch (httpCode) {
		case 0:
			httpMsg = "Server kann nicht erreicht werden";
			break;
		case 200:
			httpMsg = "OK";
			break;
		case 201:
			httpMsg = "Objekt wurde erstellt/versandt";
			break;
		case 202:
			httpMsg = "Fehlerbericht wurde angenommen";
			break;
		case 204:
			httpMsg = "Zertifikat wurde zurückgerufen";
			break;
		case 400:
			httpMsg = "Fehler in der Anfrage";
			break;
		case 401:
			httpMsg = "Fehler bei der Authorisierung";
			break;
		case 403:
			httpMsg = "Zugriff auf Ressource verboten";
			break;
		case 404:
			httpMsg = "Gewünschte Ressource ist nicht vorhanden";
			break;
		case 408:
			httpMsg = "Anfrage timeout";
			break;
		case 415:
			httpMsg = "Content type der Anfrage inkorrekt";
			break;
		case 422:
			httpMsg = "Instanz kann nicht verarbeitet werden";
			break;
		case 500:
			httpMsg = "Interner Server fehler";
			break;
		case 503:
			httpMsg = "Service gerade nicht verfügbar";
			break;
		default:
			httpMsg = "Unbekannter Http Status";
			break;
		}
	}

	/**
	 * Getter für die Meldung.
	 *
	 * @return HTTP-Statuscodemeldung als String.
	 */
	public String getHttpMsg() {
		return httpMsg;
	}
}
