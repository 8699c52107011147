/*
 * Small working replacement for the RTO server, which can't be had here. Not part of the app: the
 * start and the tests run it in-process, on 127.0.0.1 with the JDK's com.sun.net.httpserver. Every
 * answer comes from the query and a plain-text data file (records.txt beside this file):
 *   GET /rc or /dl with no query  200, the app's probe
 *   GET /rc?reg1=&reg2=           the vehicle reg1+reg2, or "Registration does not Exist"
 *   GET /dl?dl_no=                the licence as XML (licdet: dlobj, bioObj, one dlcovs for each
 *                                 licence class), or "No Details are available"
 */
package rto;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtoServer {

    public static final String DATA = "stubs/server/rto/records.txt";

    private static final String[] RC_TAGS = {"regn_no", "owner_name", "maker", "regn_dt", "rto",
            "state", "vh_class", "fuel_type", "chasi_no", "engine_no"};
    private static final String[] DL_TAGS = {"dlLicno", "dlStatus", "dlIssuedt", "olaName",
            "dlNtValdfrDt", "dlNtValdtoDt"};
    private static final String[] BIO_TAGS = {"bioNatName", "bioPermAdd1", "bioPermAdd2", "bioPermAdd3"};
    private static final String[] COV_TAGS = {"covabbrv", "dcIssuedt", "covdesc"};

    private final List<String[]> records = new ArrayList<>();
    private final HttpServer server;

    /** Serves the records of dataFile on port, or on a free one when port is 0. */
    public RtoServer(String dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rc", this::answer);
        server.createContext("/dl", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
        }
        String body = "";
        if (!query.isEmpty()) {
            body = exchange.getHttpContext().getPath().equals("/rc")
                    ? vehicle(query.get("reg1") + query.get("reg2"))
                    : licence(query.get("dl_no"));
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String vehicle(String number) {
        for (String[] record : records) {
            if (record[0].equals("RC") && record[1].equals(number)) {
                return "<rc>" + tags(RC_TAGS, record, 1) + "</rc>";
            }
        }
        return "<rc><message>Registration does not Exist</message></rc>";
    }

    private String licence(String number) {
        for (String[] record : records) {
            if (record[0].equals("DL") && record[1].equals(number)) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><licdet><dlobj>")
                        .append(tags(DL_TAGS, record, 1)).append("</dlobj><bioObj>")
                        .append(tags(BIO_TAGS, record, 7)).append("</bioObj>");
                for (String[] cov : records) {
                    if (cov[0].equals("COV") && cov[1].equals(number)) {
                        xml.append("<dlcovs>").append(tags(COV_TAGS, cov, 2)).append("</dlcovs>");
                    }
                }
                return xml.append("</licdet>").toString();
            }
        }
        return "<licdet><message>No Details are available</message></licdet>";
    }

    private static String tags(String[] names, String[] record, int first) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            xml.append('<').append(names[i]).append('>').append(escape(record[first + i]))
                    .append("</").append(names[i]).append('>');
        }
        return xml.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
