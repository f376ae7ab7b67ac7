/*
 * A plain stand-in for the remote expression solver behind AppSettings.solverServerUrl (ws.py?alg=2
 * &op=...&maxop=3), which is not in the tree. It decodes op as MainActivity encodes it ('#' sent as
 * a space, '.' as ZDOTZ), reads the terms ("?" unknown; commas or spaces between them), solves them
 * with the app's own ProgressionSolver and PolynomialSolver, and answers JSON whose
 * keys are SearchResult's and FormulaInfo's field names: status "OK" with one row per solution, or
 * status "ERROR" with a message for input it cannot read or solve. Started on a loopback port by the
 * tests and by AppStart.
 */
package standin;

import app.sequence.ProgressionSolver;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;
import app.sequence.UnknownItem;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SearchResult;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.sequence.solver.PolynomialSolver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class SolverServer {
    private final HttpServer server;
    /** The decoded op of the last request, for the tests. */
    public volatile String lastOp;

    private SolverServer() throws IOException {
        // Port 0 lets the system choose a free loopback port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SolverServer start() throws IOException {
        return new SolverServer();
    }

    /** The address in the form of AppSettings.solverServerUrl. */
    public String url() {
        // The path only copies the remote service's form; handle answers every path alike and
        // reads no parameter but op.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/expressionsolver16/ws.py";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            // alg and maxop are ignored, and a repeated op keeps its last value.
            if (pair.startsWith("op=")) {
                // ZDOTZ becomes '.' only after URL decoding; a '+' decodes to a space, which the
                // split below treats as a separator.
                op = URLDecoder.decode(pair.substring(3), "UTF-8").replace("ZDOTZ", ".");
            }
        }
        lastOp = op;
        // The HTTP status is always 200; failures show only in the JSON status.
        byte[] body = new Gson().toJson(solve(op)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static SearchResult solve(String op) {
        // Every path below returns this object with items set, left empty on error.
        SearchResult result = new SearchResult();
        result.items = new ArrayList<>();
        TermList terms = new TermList();
        // Commas and runs of whitespace separate terms, so 1, 2 ?,4 reads as 1, 2, ?, 4.
        for (String term : op.trim().split("[,\\s]+")) {
            if (term.equals("?")) {
                // An unknown keeps its place, so the solvers see where it lies.
                terms.add(new UnknownItem());
            } else if (ExpressionUtils.isNumeric(term)) {
                terms.add(new SequenceItem(Double.parseDouble(term), OperandType.NUMBER));
            } else {
                // The first unreadable term stops reading and returns ERROR with empty items;
                // later terms are not checked.
                result.status = "ERROR";
                result.message = "Cannot read the term \"" + term + "\".";
                return result;
            }
        }
        // Polynomial solutions come first in the list, with progression solutions after them.
        SolutionList solutions = new PolynomialSolver(false).solveSequence(terms);
        solutions.addAll(new ProgressionSolver(false).solve(terms));
        result.items.addAll(ExpressionUtils.convertToResults(solutions, terms));
        // OK needs at least one converted result; no fit at all is reported as ERROR naming the
        // terms.
        if (result.items.isEmpty()) {
            result.status = "ERROR";
            result.message = "No expression fits " + terms.getTermsString() + ".";
        } else {
            result.status = "OK";
        }
        return result;
    }
}
