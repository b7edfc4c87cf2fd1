import ru.zalsario.masterapi.APIMaster;
import ru.zalsario.masterapi.request.GetRequest;
import ru.zalsario.masterapi.request.PostRequest;
import ru.zalsario.masterapi.request.Request;
import ru.zalsario.masterapi.server.ServerRespond;

/**
 * Example: sends a GET and a POST request for one path and prints the answers
 */
public class Example {
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("usage: java -cp target/classes example/Example.java <base-url> <path> [key=value ...]");
            return;
        }
        APIMaster master = new APIMaster(args[0], 500);
        for (Request request : new Request[]{new GetRequest(args[1]), new PostRequest(args[1])}) {
            for (int i = 2; i < args.length; i++) {
                String[] key = args[i].split("=", 2);
                request.addKey(key[0], key.length > 1 ? key[1] : "");
            }
            ServerRespond respond = master.get(request);
            System.out.println(request.requestMethod + ": " + respond.respondType + " " + respond.respond);
        }
        // Stops the connector's sender thread, so the program ends by itself.
        master.close();
    }
}
