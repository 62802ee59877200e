package com.dalmeto.kvc;

import com.dalmeto.kvc.certificate.MakePersonalCertificate;
import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.gevko.request.Config;
import com.dalmeto.kvc.security.PrepareConnection;

import java.nio.file.Path;

import standin.StandIn;

/**
 * Startet den Stand-in im Prozess und richtet Konten so ein, wie es ein Aufrufer der Bibliothek tut.
 */
final class StandInSetup {

    private StandInSetup() {
    }

    static void start() throws Exception {
        Config.setWsTrustEndPoint("https://localhost:8443/issue/wstrust/mixed/username");
        Config.setImpfPassServerUrl("https://localhost:8443/api/v1/");
        StandIn.startOnce();
    }

    /** Neuer Keystore, persönliches Zertifikat, dann der Keystore neu geöffnet. */
    static TrustedConnection withCertificate(Path dir, String login, String password) throws Exception {
        String keystore = dir.resolve(login).toString();
        PrepareConnection prepared = new PrepareConnection(Consts.REFERENCE_SERVER_1,
                new UserData(login, password, keystore, "ks-" + login), 2048);
        new MakePersonalCertificate(prepared.getCrypto(), prepared.getRest())
                .sendCSR(login, prepared.getUser().getUid(), 3, 10);
        return new TrustedConnection(keystore, "ks-" + login, Consts.REFERENCE_SERVER_1.getServerUrl(), login, password);
    }
}
