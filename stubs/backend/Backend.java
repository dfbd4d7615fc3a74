// Stand-in for the company's backend, which can't be had here: one small in-memory HTTPS server on
// port 443 for www.backend.example and www.registro-host.example (a hosts file points both at this
// machine). It registers users, keeps their profiles and their taxi services, and has a plain
// dispatcher's side (/despacho/...) where drivers are assigned to services, moved, released and
// finished.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    static class Usuario {
        String id, email, nombre, celular;
    }

    static class Taxi {
        double latitud, longitud;
        String datos;
    }

    static class Servicio {
        String id, cliente, direccion, indicacion, placaPedida, clave, placa, asignado;
        double latitud, longitud;
        boolean terminado;
    }

    private static HttpsServer server;
    private final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();
    private final Map<String, Taxi> taxis = new HashMap<String, Taxi>();
    private final Map<String, Servicio> servicios = new LinkedHashMap<String, Servicio>();

    /**
     * Starts the server once, unless another one already serves port 443. The key pair is the one that
     * the build makes.
     */
    public static synchronized void iniciar() throws Exception {
        if (server != null) return;
        char[] clave = "backend".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend/backend.p12")) {
            keyStore.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, clave);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the security providers, and the JDK's TLS server can't
        // set up its named groups with Conscrypt's EC parameters: it sets them up once without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        ssl.createSSLEngine();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            System.out.println("Backend: el puerto 443 ya está en uso; se usa el backend que lo atiende");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new Backend());
        server.start();
    }

    /** Stops the server, as when the backend can't be reached; iniciar starts it again, with no data. */
    public static synchronized void detener() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        iniciar();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String respuesta;
        try {
            respuesta = responder(exchange.getRequestURI().getPath(), campos(exchange.getRequestBody()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", respuesta.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(respuesta.startsWith("404") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> campos(InputStream body) throws IOException {
        Map<String, String> campos = new HashMap<String, String>();
        for (String par : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
        }
        return campos;
    }

    private static String campo(Map<String, String> campos, String nombre) {
        return campos.containsKey(nombre) ? campos.get(nombre) : "";
    }

    String responder(String ruta, Map<String, String> c) throws JSONException {
        String idsrv = campo(c, "idsrv");
        Servicio servicio = servicios.get(idsrv);
        switch (ruta) {
            case "/taxis/registro/ingreso_usuarioapp/": {
                Usuario u = usuarios.get(campo(c, "ca_email"));
                if (u == null) {
                    u = new Usuario();
                    u.id = String.valueOf(100 + usuarios.size());
                    u.email = campo(c, "ca_email");
                    u.nombre = campo(c, "ca_nombre");
                    u.celular = campo(c, "ca_celular");
                    usuarios.put(u.email, u);
                }
                return "72|" + u.id;
            }
            case "/pagosApp/App_usuario/revisa_ingreso_usuarioapp": {
                JSONArray clientes = new JSONArray();
                Usuario u = usuarios.get(campo(c, "ca_email"));
                if (u != null) clientes.put(new JSONObject().put("cont_id", u.id).put("cont_nombres", u.nombre).put("cont_celular", u.celular));
                return new JSONObject().put("comando", "72").put("cliente_tc", clientes).toString();
            }
            case "/pagosApp/App_usuario/get_perfil": {
                JSONArray perfil = new JSONArray();
                Usuario u = porId(campo(c, "ca_id"));
                if (u != null) perfil.put(new JSONObject().put("ca_nombre", u.nombre).put("ca_email", u.email).put("ca_celular", u.celular));
                return new JSONObject().put("perfil", perfil).toString();
            }
            case "/pagosApp/App_usuario/modifica_perfil": {
                Usuario u = porId(campo(c, "ca_id"));
                if (u == null) return "Usuario no encontrado";
                usuarios.remove(u.email);
                u.nombre = campo(c, "ca_nombre");
                u.email = campo(c, "ca_email");
                u.celular = campo(c, "ca_celular");
                usuarios.put(u.email, u);
                return "72";
            }
            case "/pagosApp/App_usuario/servicios_activos": {
                JSONArray activos = new JSONArray();
                for (Servicio s : servicios.values()) {
                    if (s.cliente.equals(campo(c, "ca_id")) && s.placa != null && !s.terminado) {
                        Taxi t = taxis.get(s.placa);
                        activos.put(new JSONObject().put("id", s.id).put("placa1", s.placa)
                                .put("distancia", Math.round(distancia(t.latitud, t.longitud, s.latitud, s.longitud))).put("fecha_asignado", s.asignado));
                    }
                }
                return new JSONObject().put("servicios", activos).toString();
            }
            case "/pagosApp/App_usuario/cancela_servicio":
                if (servicio == null || servicio.terminado || !servicio.cliente.equals(campo(c, "ca_id"))) return "Servicio no encontrado";
                servicio.terminado = true;
                return "Servicio " + idsrv + " cancelado";
            case "/taxis/app/":
                return formulario(c, servicio);
            case "/despacho/servicios": {
                StringBuilder lista = new StringBuilder();
                for (Servicio s : servicios.values()) {
                    if (!s.terminado) lista.append(s.id).append("|").append(s.direccion).append("|").append(s.indicacion).append("|")
                            .append(s.placaPedida).append("|").append(s.clave).append("|").append(s.placa == null ? "" : s.placa).append("\n");
                }
                return lista.toString();
            }
            case "/despacho/asignar": {
                if (servicio == null || servicio.terminado) return "Servicio no encontrado";
                Taxi t = new Taxi();
                t.latitud = Double.parseDouble(campo(c, "latitud"));
                t.longitud = Double.parseDouble(campo(c, "longitud"));
                t.datos = "Conductor: " + campo(c, "conductor") + ", Celular: " + campo(c, "celular");
                taxis.put(campo(c, "placa"), t);
                if (!campo(c, "placa").equals(servicio.placa)) servicio.asignado = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                servicio.placa = campo(c, "placa");
                return "ok";
            }
            case "/despacho/liberar":
                if (servicio == null || servicio.terminado) return "Servicio no encontrado";
                servicio.placa = null;
                return "ok";
            case "/despacho/finalizar":
                if (servicio == null || servicio.terminado) return "Servicio no encontrado";
                servicio.terminado = true;
                return "ok";
        }
        return "404 " + ruta;
    }

    /** The form endpoint of the app: oculto 1 asks for a taxi, 2 follows a service, 11, 12 and 16 show a taxi's page. */
    private String formulario(Map<String, String> c, Servicio servicio) {
        switch (campo(c, "oculto")) {
            case "1": {
                if (campo(c, "direccion").trim().equals("")) return "1|x";
                Servicio s = new Servicio();
                s.id = String.valueOf(1 + servicios.size());
                s.cliente = campo(c, "ca_id");
                s.direccion = campo(c, "direccion");
                s.indicacion = campo(c, "indicacion");
                s.placaPedida = campo(c, "placa");
                s.clave = campo(c, "clave");
                s.latitud = Double.parseDouble(campo(c, "latitud"));
                s.longitud = Double.parseDouble(campo(c, "longitud"));
                servicios.put(s.id, s);
                return s.id;
            }
            case "2":
                if (servicio == null || servicio.terminado) return "2|z";
                if (servicio.placa == null) return "2|x";
                Taxi t = taxis.get(servicio.placa);
                return "2|" + t.latitud + "," + t.longitud + "|" + servicio.placa + "|" + t.datos;
            case "11":
            case "12":
            case "16":
                Taxi taxi = taxis.get(campo(c, "placa"));
                return "<html><body><h3>Placa " + campo(c, "placa") + "</h3><p>"
                        + (taxi == null ? "Taxi de la empresa " + campo(c, "empresa") : taxi.datos.replace(", ", "<br>")) + "</p></body></html>";
        }
        return "404 oculto " + campo(c, "oculto");
    }

    private Usuario porId(String id) {
        for (Usuario u : usuarios.values()) if (u.id.equals(id)) return u;
        return null;
    }

    /** Meters between two points, by the haversine formula. */
    static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
