/*
 * Wraps H2 in proxies so each batch is split and every statement goes to H2 on its own. jTDS, by
 * contrast, sends the batch text whole to the server.
 */
package net.sourceforge.jtds.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the SQL Server stand-in (see Driver): runs a T-SQL batch on H2 as SQL Server runs it. A batch
 * needs no separators: a line that starts with SELECT, INSERT, UPDATE, DELETE, SET, DECLARE, BEGIN, END,
 * COMMIT or ROLLBACK starts the next statement, but for the SELECT of an INSERT ... SELECT. DECLARE and
 * plain BEGIN ... END blocks need nothing on H2; named transactions, TRY ... CATCH (an error in the try
 * part rolls back and runs the catch part, where ERROR_NUMBER() and the like describe it) and CONVERT
 * with a style are done here. Date literals and string parameters are read as a Spanish login reads
 * them (DATEFORMAT dmy): 'dd-MM-yyyy' and 'yyyy-dd-MM', with or without the time. executeQuery and
 * execute give the batch's first result set after running all of it.
 */
final class Lote {
    private static final List<String> INICIOS = Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE", "SET", "DECLARE", "BEGIN", "END", "COMMIT", "ROLLBACK");
    private static final Pattern LITERAL = Pattern.compile("'((?:[^']|'')*)'");
    private static final Pattern DMY = Pattern.compile("(\\d{2})-(\\d{2})-(\\d{4})( \\d{1,2}:\\d{2}:\\d{2}(\\.\\d+)?)?");
    private static final Pattern YDM = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})( \\d{1,2}:\\d{2}:\\d{2}(\\.\\d+)?)?");
    private static final Pattern ESTILO = Pattern.compile("(?i)CONVERT\\s*\\(\\s*(\\w+(?:\\s*\\([\\d\\s,]+\\))?)\\s*,\\s*([^,()]+?)\\s*,\\s*\\d+\\s*\\)");

    private Lote() {
    }

    /** The connection the app gets: its statements run whole batches. */
    static Connection conexion(Connection h2) {
        return (Connection) Proxy.newProxyInstance(Lote.class.getClassLoader(), new Class<?>[]{Connection.class}, (conexion, m, args) -> {
            if (m.getName().equals("createStatement")) {
                return sentencia(conexion, h2, null);
            }
            if (m.getName().equals("prepareStatement")) {
                return sentencia(conexion, h2, (String) args[0]);
            }
            return invocar(h2, m, args);
        });
    }

    private static Object sentencia(Object conexion, Connection h2, String preparada) {
        Map<Integer, Object> parametros = new TreeMap<>();
        ResultSet[] ultimo = {null};
        Class<?> tipo = preparada == null ? Statement.class : PreparedStatement.class;
        return Proxy.newProxyInstance(Lote.class.getClassLoader(), new Class<?>[]{tipo}, (st, m, args) -> {
            String nombre = m.getName();
            if (nombre.equals("getConnection")) {
                return conexion;
            }
            if (nombre.equals("getResultSet")) {
                return ultimo[0];
            }
            if (nombre.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                // Every string parameter shaped like a date is rewritten, even one bound for a
                // text column. SQL Server keeps such text as written.
                parametros.put((Integer) args[0], args[1] instanceof String ? fecha((String) args[1]) : args[1]);
                return null;
            }
            if (nombre.startsWith("execute")) {
                String lote = args == null || args.length == 0 ? preparada : (String) args[0];
                int[] cuenta = {-1};
                ultimo[0] = ejecutar(h2, lote, new ArrayList<>(parametros.values()), cuenta);
                if (nombre.equals("executeQuery")) {
                    if (ultimo[0] == null) {
                        throw new SQLException("The executeQuery method must return a result set.", "07000");
                    }
                    return ultimo[0];
                }
                return nombre.equals("execute") ? (Object) (ultimo[0] != null) : (Object) Math.max(cuenta[0], 0);
            }
            Class<?> r = m.getReturnType();
            // Every other statement method does nothing and answers false, 0 or null. close,
            // clearParameters and getUpdateCount are among them, unlike a jTDS statement.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    private static Object invocar(Object destino, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(destino, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Runs the batch; returns its first result set, and puts its first update count in cuenta[0]. */
    static ResultSet ejecutar(Connection h2, String lote, List<Object> parametros, int[] cuenta) throws SQLException {
        ResultSet primero = null;
        Iterator<Object> valores = parametros.iterator();
        SQLException error = null;
        int lineaError = 0;
        boolean enTry = false, enCatch = false;
        for (Object[] parte : dividir(lote)) {
            String sql = (String) parte[0];
            String control = sql.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            if (control.equals("BEGIN TRY") || control.equals("END TRY")) {
                enTry = control.startsWith("BEGIN");
                continue;
            }
            if (control.equals("BEGIN CATCH")) {
                enCatch = true;
                continue;
            }
            if (control.equals("END CATCH")) {
                enCatch = false;
                error = null;
                continue;
            }
            if ((enTry && error != null) || (enCatch && error == null) || control.isEmpty()
                    || control.startsWith("DECLARE ") || control.equals("BEGIN") || control.equals("END")) {
                continue;
            }
            if (control.matches("BEGIN TRAN(SACTION)?( \\S+)?")) {
                // A second BEGIN TRAN adds no nesting level, so the first COMMIT commits
                // everything. SQL Server commits only when the outermost COMMIT brings @@TRANCOUNT
                // to zero.
                h2.setAutoCommit(false);
                continue;
            }
            if (control.matches("(COMMIT|ROLLBACK)( TRAN(SACTION)?)?( \\S+)?")) {
                if (!h2.getAutoCommit()) {
                    if (control.startsWith("COMMIT")) {
                        h2.commit();
                    } else {
                        h2.rollback();
                    }
                    h2.setAutoCommit(true);
                }
                continue;
            }
            if (enCatch) {
                // ERROR_SEVERITY, ERROR_STATE and ERROR_PROCEDURE are fixed at 16, 1 and NULL
                // whatever the error. SQL Server reports the error's own values.
                sql = sql.replaceAll("(?i)ERROR_NUMBER\\(\\)", String.valueOf(error.getErrorCode()))
                        .replaceAll("(?i)ERROR_SEVERITY\\(\\)", "16").replaceAll("(?i)ERROR_STATE\\(\\)", "1")
                        .replaceAll("(?i)ERROR_PROCEDURE\\(\\)", "NULL").replaceAll("(?i)ERROR_LINE\\(\\)", String.valueOf(lineaError))
                        .replaceAll("(?i)ERROR_MESSAGE\\(\\)", Matcher.quoteReplacement("'" + error.getMessage().split("\n")[0].replace("'", "''") + "'"));
            }
            try {
                PreparedStatement st = h2.prepareStatement(traducir(sql));
                for (int n = 1; n <= (Integer) parte[2]; n++) {
                    st.setObject(n, valores.next());
                }
                if (st.execute()) {
                    primero = primero == null ? st.getResultSet() : primero;
                } else if (cuenta[0] < 0) {
                    cuenta[0] = st.getUpdateCount();
                }
            } catch (SQLException e) {
                if (!enTry) {
                    throw e;
                }
                error = e;
                lineaError = (Integer) parte[1];
                // SQL Server leaves the open transaction to the CATCH part. Here it is rolled back
                // at once, so a ROLLBACK in the catch part finds autocommit on and does nothing.
                if (!h2.getAutoCommit()) {
                    h2.rollback();
                    h2.setAutoCommit(true);
                }
            }
        }
        return primero;
    }

    /** CONVERT with a style loses the style, and date literals take H2's form. */
    private static String traducir(String sql) {
        sql = ESTILO.matcher(sql).replaceAll("CONVERT($1, $2)");
        Matcher m = LITERAL.matcher(sql);
        StringBuilder salida = new StringBuilder();
        while (m.find()) {
            // Every quoted literal shaped like a date is rewritten, even one bound for a text
            // column, which SQL Server would store as written.
            m.appendReplacement(salida, Matcher.quoteReplacement("'" + fecha(m.group(1)) + "'"));
        }
        return m.appendTail(salida).toString();
    }

    /** A date as SQL Server with DATEFORMAT dmy reads it, in the yyyy-MM-dd form; any other text as it is. */
    static String fecha(String valor) {
        Matcher m = DMY.matcher(valor);
        if (m.matches()) {
            return m.group(3) + "-" + m.group(2) + "-" + m.group(1) + (m.group(4) == null ? "" : m.group(4));
        }
        m = YDM.matcher(valor);
        if (m.matches()) {
            return m.group(1) + "-" + m.group(3) + "-" + m.group(2) + (m.group(4) == null ? "" : m.group(4));
        }
        return valor;
    }

    /** The batch's statements, each as {text, first line, count of ? parameters}. */
    private static List<Object[]> dividir(String lote) {
        List<Object[]> partes = new ArrayList<>();
        StringBuilder actual = new StringBuilder();
        int inicio = 1, marcas = 0, comentario = 0, linea = 0;
        boolean cadena = false;
        for (String texto : lote.split("\n", -1)) {
            linea++;
            if (comentario == 0 && !cadena) {
                String palabra = texto.trim().replaceFirst("^([A-Za-z]*).*$", "$1").toUpperCase(Locale.ROOT);
                String previo = actual.toString().toUpperCase(Locale.ROOT);
                boolean insertSelect = palabra.equals("SELECT") && previo.trim().startsWith("INSERT")
                        && !previo.contains("VALUES") && !previo.contains("SELECT");
                if (INICIOS.contains(palabra) && !insertSelect) {
                    partes.add(new Object[]{actual.toString(), inicio, marcas});
                    actual.setLength(0);
                    inicio = linea;
                    marcas = 0;
                }
            }
            for (int i = 0; i < texto.length(); i++) {
                char c = texto.charAt(i);
                char sig = i + 1 < texto.length() ? texto.charAt(i + 1) : ' ';
                if (cadena) {
                    cadena = c != '\'';
                } else if (comentario > 0 && c == '*' && sig == '/') {
                    comentario--;
                    i++;
                } else if (c == '/' && sig == '*') {
                    comentario++;
                    i++;
                } else if (comentario == 0 && c == '-' && sig == '-') {
                    break;
                } else if (comentario == 0) {
                    cadena = c == '\'';
                    marcas += c == '?' ? 1 : 0;
                }
            }
            actual.append(texto).append('\n');
        }
        partes.add(new Object[]{actual.toString(), inicio, marcas});
        return partes;
    }
}
