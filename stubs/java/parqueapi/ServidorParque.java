// Stand-in for the park's web API (the ".example" hosts the app calls): serves attractions,
// notices, banners and show times from JSON files in a data folder, the images they name
// (/imagens/<file>), and appends each analytics event to relatorio.log in that folder.
// Every /api-autentica/ call must carry X-Api-Key = lowercase hex SHA-256 of
// "<secret>:<timestamp>" followed by ":<timestamp>", else 401. Listens on 127.0.0.1:443 over
// HTTPS with a self-signed key that keytool makes on the first start.
package parqueapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorParque {

    public static final String SENHA = "parque-local";
    static final String[] HOSTS = {"www.parque-app.example", "www.parque.example", "api.parque.example", "www.themepark.example", "localhost"};
    static final Set<String> DADOS = Set.of("atracoes", "mensagens", "splash", "horarios");

    private final File pastaDados;
    private final String segredo;
    private final HttpsServer servidor;

    public static void main(String[] args) throws Exception {
        File keystore = new File(args.length > 2 ? args[2] : "target/park-api.p12");
        inicia(new File(args[0]), args[1], keystore);
        System.out.println("API do parque em https://127.0.0.1:443, dados em " + args[0] + ", keystore " + keystore);
    }

    public static ServidorParque inicia(File pastaDados, String segredo, File keystore) throws Exception {
        if (!keystore.exists()) geraKeystore(keystore);
        return new ServidorParque(pastaDados, segredo, keystore);
    }

    private ServidorParque(File pastaDados, String segredo, File keystore) throws Exception {
        this.pastaDados = pastaDados;
        this.segredo = segredo;

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, SENHA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, SENHA.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::atende);
        servidor.start();
    }

    public void para() {
        servidor.stop(0);
    }

    static void geraKeystore(File keystore) throws Exception {
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "parque", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", SENHA, "-keypass", SENHA,
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString()).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool falhou");
    }

    private void atende(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            String metodo = troca.getRequestMethod();

            // Images are fetched by Glide and Volley's ImageLoader, which send no key.
            if (caminho.startsWith("/imagens/")) {
                File imagem = new File(new File(pastaDados, "imagens"), new File(caminho).getName());
                if (imagem.isFile()) responde(troca, 200, "image/png", Files.readAllBytes(imagem.toPath()));
                else json(troca, 404, "{\"erro\":\"imagem nao encontrada\"}");
                return;
            }

            if (!chaveValida(troca.getRequestHeaders().getFirst("X-Api-Key"))) {
                json(troca, 401, "{\"erro\":\"chave invalida\"}");
                return;
            }

            String nome = caminho.replaceFirst("^/api-autentica/", "").replaceFirst("/$", "");
            if (metodo.equals("POST") && nome.equals("relatorio")) {
                String evento = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                synchronized (this) {
                    Files.writeString(new File(pastaDados, "relatorio.log").toPath(), evento + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                json(troca, 200, "{\"status\":\"ok\"}");
            } else if (metodo.equals("GET") && caminho.startsWith("/api-autentica/") && DADOS.contains(nome)) {
                responde(troca, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(pastaDados, nome + ".json").toPath()));
            } else {
                json(troca, 404, "{\"erro\":\"nao encontrado\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(troca, 500, "{\"erro\":\"falha no servidor\"}");
        } finally {
            troca.close();
        }
    }

    // The header is "<hex sha-256 of secret:timestamp>:<timestamp>".
    private boolean chaveValida(String chave) throws Exception {
        if (chave == null || chave.indexOf(':') < 0) return false;
        String timestamp = chave.substring(chave.lastIndexOf(':') + 1);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((segredo + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
        return chave.equals(HexFormat.of().formatHex(hash) + ":" + timestamp);
    }

    private static void json(HttpExchange troca, int status, String corpo) throws IOException {
        responde(troca, status, "application/json; charset=utf-8", corpo.getBytes(StandardCharsets.UTF_8));
    }

    private static void responde(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }
}
