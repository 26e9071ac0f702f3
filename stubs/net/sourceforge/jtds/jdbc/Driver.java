/*
 * Answers jTDS URLs from one in-memory H2 database per database name, where the real jTDS driver
 * opens a network session to a SQL Server at the URL's host.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stand-in for the company's SQL Server, under the class name of the jTDS driver (the real jTDS is the
 * app's dependency and is kept off the test class path). It takes the jdbc:jtds:sqlserver:// URLs that
 * MainActivity builds and refuses every host but this machine's loopback. Each database name gets one
 * in-memory H2 database (MODE=MSSQLServer) for the JVM's life, made from sqlserver/esquema.sql on first
 * connect; the database EMPRESA, the app's default, also gets the sample rows of sqlserver/empresa.sql.
 * Lote runs the batches as SQL Server runs them.
 */
public class Driver implements java.sql.Driver {
    private static final String PREFIJO = "jdbc:jtds:sqlserver://";
    private static final Set<String> CREADAS = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The licence server's key function (dbo.fnLeeClave): it never reads a key, so no serial code
     * matches and the activation is always refused.
     */
    public static String fnLeeClave(byte[] numserial) {
        return null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // host[:port][/database][;property=value...]
        String servidor = url.substring(PREFIJO.length()).split(";")[0];
        String base = "master";
        int barra = servidor.indexOf('/');
        if (barra >= 0) {
            base = servidor.substring(barra + 1);
            servidor = servidor.substring(0, barra);
        }
        String host = servidor.replaceFirst("\\\\.*$", "").replaceFirst("^\\[(.*)\\](:\\d+)?$", "$1").replaceFirst("^([^:]*):\\d+$", "$1");
        // Every host but loopback is refused with SQLState 08S01. The real driver would try to
        // reach that host.
        if (!host.equalsIgnoreCase("localhost") && !host.startsWith("127.") && !host.equals("::1")) {
            throw new SQLException("Network error IOException: Connection refused: " + host, "08S01");
        }
        if (!base.matches("\\w+")) {
            throw new SQLException("Cannot open database \"" + base + "\" requested by the login.", "S1000", 4060);
        }
        base = base.toUpperCase(Locale.ROOT);
        Properties usuario = new Properties();
        // The credentials in info are ignored, and H2 always gets sa with an empty password. jTDS
        // logs in with the credentials given.
        usuario.setProperty("user", "sa");
        usuario.setProperty("password", "");
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + base
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=CREATE SCHEMA IF NOT EXISTS DBO\\;SET SCHEMA DBO", usuario);
        synchronized (CREADAS) {
            if (CREADAS.add(base)) {
                try (Statement st = h2.createStatement()) {
                    st.execute("RUNSCRIPT FROM 'classpath:/sqlserver/esquema.sql'");
                    if (base.equals("EMPRESA")) {
                        st.execute("RUNSCRIPT FROM 'classpath:/sqlserver/empresa.sql'");
                    }
                }
            }
        }
        return Lote.conexion(h2);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
