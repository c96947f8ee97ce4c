/*
 * Stands in for the app's backend: the REST API of api/DataService and the media storage that
 * pictures are uploaded to (with a token from /mediaToken). A plain HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver and Gson) that keeps everything in memory. It starts empty apart
 * from the topics, cities and settings of backend-data.json; its cards, comments and messages come
 * from the app. Run it with `java BackendServer <port>`; tests use start(port) and stop().
 */
package com.lorrarex.doraemon.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrarex.doraemon.api.model.Comment;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.api.model.OnlineConfig;
import com.lorrarex.doraemon.api.model.Topic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Each request is dispatched on its method plus the first path segment. The handler's answer goes
 * back as JSON, or as raw bytes when it is a Blob. A thrown Failure becomes its own status with an
 * error object, and any other runtime exception becomes a 500. Cards live in a TreeMap keyed by
 * rising id, so card lists walk it newest first, with offset as an exclusive id bound and limit as
 * a count. A card's city is whichever configured city lies nearest its coordinates.
 */
public class BackendServer implements HttpHandler {

    /** How far "nearby" reaches. */
    private static final double NEARBY_KM = 5;
    private static final String JSON = "application/json; charset=utf-8";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String base;
    private final OnlineConfig settings;
    private final List<Topic> topics;
    private final List<Place> cities;

    private final TreeMap<Long, Card> cards = new TreeMap<>();
    private final List<Note> messages = new ArrayList<>();
    private final Map<String, Set<Long>> readIds = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Body> reports = new ArrayList<>();
    private final Map<String, Blob> tokens = new HashMap<>();
    private final Map<String, Blob> media = new HashMap<>();
    private long lastCardId;
    private long lastCommentId;
    private long lastMessageId;
    private long lastTimestamp;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(readAll(BackendServer.class.getResourceAsStream("/backend-data.json")),
                StandardCharsets.UTF_8);
        Data data = gson.fromJson(text.replace("{base}", base), Data.class);
        settings = data.settings;
        topics = data.topics;
        cities = data.cities;
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port; it answers until stop(). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + args[0]);
    }

    /** Requests are handled one at a time on the server's thread, so the data needs no locks. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Object answer = route(exchange);
            if (answer instanceof Blob) {
                send(exchange, 200, ((Blob) answer).contentType, ((Blob) answer).bytes);
            } else {
                send(exchange, 200, JSON, answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            send(exchange, e instanceof Failure ? ((Failure) e).status : 500, JSON,
                    error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String udid = q.get("udid");
        switch (exchange.getRequestMethod() + " " + (path.length > 1 ? path[1] : "")) {
            case "POST subject":
                return postSubject(body(exchange));
            case "GET subject":
                return cardJson(card(Long.parseLong(path[2])), udid);
            case "DELETE subject":
                deleteSubject(card(Long.parseLong(path[2])), udid);
                return null;
            case "GET recentSubjects":
                return page(q, card -> true);
            case "GET mySubjects":
                return page(q, card -> card.udid.equals(udid));
            case "GET nearbySubjects":
                double lat = Double.parseDouble(q.get("lat"));
                double lon = Double.parseDouble(q.get("lon"));
                return page(q, card -> km(card.lat, card.lon, lat, lon) <= NEARBY_KM);
            case "GET topicSubjects":
                long topicId = Long.parseLong(q.get("topicId"));
                return page(q, card -> card.topic != null && card.topic.getId() == topicId);
            case "GET citySubjects":
                long cityId = Long.parseLong(q.get("cityId"));
                return page(q, card -> card.cityId == cityId);
            case "GET recommendSubjects":
                Set<Long> read = readBy(udid);
                return page(q, card -> !read.contains(card.id));
            case "PUT readSubjects":
                readSubjects(body(exchange));
                return null;
            case "PUT favoriteSubject":
                Body favorite = body(exchange);
                like(card(favorite.id), favorite.udid, true);
                return null;
            case "DELETE favoriteSubject":
                like(card(Long.parseLong(q.get("id"))), udid, false);
                return null;
            case "POST comment":
                return postComment(body(exchange));
            case "GET comments":
                return comments(card(Long.parseLong(q.get("subjectId"))), q);
            case "GET messages":
                return messages(q);
            case "GET messageCount":
                return messages.stream().filter(message -> message.udid.equals(udid)).count();
            case "PUT readMessages":
                Body readMessages = body(exchange);
                messages.removeIf(message -> message.udid.equals(readMessages.udid) && readMessages.ids.contains(message.id));
                return null;
            case "PUT register":
                Body device = body(exchange);
                devices.put(device.udid, device.pushToken);
                return null;
            case "PUT reportSubject":
                reports.add(body(exchange));
                return null;
            case "GET recommendTopics":
                return topics.stream().limit(limit(q)).collect(Collectors.toList());
            case "GET recommendCities":
                return cities.stream().limit(limit(q)).collect(Collectors.toList());
            case "GET onlineConfig":
                return settings;
            case "GET mediaToken":
                return mediaToken(Media.Type.valueOf(q.get("type")));
            case "POST upload":
                return upload(q.get("token"), readAll(exchange.getRequestBody()));
            case "GET media":
                Blob blob = media.get(path[2]);
                if (blob == null) {
                    throw new Failure(404, "no such media");
                }
                return blob;
            case "GET image":
                return image(path[2]);
            default:
                throw new Failure(404, "no such call");
        }
    }

    private JsonObject postSubject(Body body) {
        Card card = new Card();
        card.id = ++lastCardId;
        card.udid = body.udid;
        card.lat = body.lat;
        card.lon = body.lon;
        card.text = body.text;
        if (body.topicId != null) {
            card.topic = topics.stream().filter(topic -> topic.getId() == body.topicId).findFirst()
                    .orElseThrow(() -> new Failure(400, "no such topic"));
        }
        if (body.media != null) {
            if (!media.containsKey(body.media.key)) {
                throw new Failure(400, "no such media");
            }
            card.media = new CardMedia();
            card.media.type = body.media.type;
            card.media.url = card.media.thumbnail = base + "/media/" + body.media.key;
        }
        card.createTime = System.currentTimeMillis();
        Place city = nearestCity(body.lat, body.lon);
        card.cityId = city.id;
        card.locationName = city.name;
        cards.put(card.id, card);
        return cardJson(card, body.udid);
    }

    private void deleteSubject(Card card, String udid) {
        if (!card.udid.equals(udid)) {
            throw new Failure(403, "not the author");
        }
        cards.remove(card.id);
        messages.removeIf(message -> message.card == card);
    }

    /** The limit newest cards that pass the filter, with an id below offset when there is one. */
    private List<JsonObject> page(Map<String, String> q, Predicate<Card> filter) {
        NavigableMap<Long, Card> older = q.containsKey("offset") ? cards.headMap(Long.parseLong(q.get("offset")), false) : cards;
        return older.descendingMap().values().stream().filter(filter).limit(limit(q))
                .map(card -> cardJson(card, q.get("udid"))).collect(Collectors.toList());
    }

    private void readSubjects(Body body) {
        List<Long> ids = new ArrayList<>(body.favoriteSubjectIds);
        ids.addAll(body.skipSubjectIds);
        for (long id : ids) {
            Card card = cards.get(id);
            if (card != null) {
                readBy(body.udid).add(id);
                card.viewCount++;
                if (body.favoriteSubjectIds.contains(id)) {
                    like(card, body.udid, true);
                }
            }
        }
    }

    private void like(Card card, String udid, boolean liked) {
        if (liked) {
            card.likers.add(udid);
        } else {
            card.likers.remove(udid);
        }
        card.favoriteCount = card.likers.size();
    }

    /** Stores the comment and leaves a message for the card's author and its other commenters. */
    private Comment postComment(Body body) {
        Card card = card(body.subjectId);
        Remark remark = new Remark();
        remark.id = ++lastCommentId;
        remark.udid = body.udid;
        remark.text = body.text;
        remark.createTime = System.currentTimeMillis();
        remark.locationName = nearestCity(body.lat, body.lon).name;
        List<String> recipients = commenters(card);
        recipients.remove(body.udid);
        card.comments.add(remark);
        card.commentCount++;
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        for (String udid : recipients) {
            Note message = new Note();
            message.id = ++lastMessageId;
            message.udid = udid;
            message.card = card;
            message.title = udid.equals(card.udid) ? "New comment on your card" : "New comment on a card you commented on";
            message.body = remark.text;
            message.newMessage = true;
            message.timestamp = lastTimestamp;
            messages.add(message);
        }
        return comment(card, remark, body.udid);
    }

    /** The limit newest comments with an id below offset when there is one, oldest first. */
    private List<Comment> comments(Card card, Map<String, String> q) {
        List<Remark> older = card.comments.stream()
                .filter(remark -> !q.containsKey("offset") || remark.id < Long.parseLong(q.get("offset")))
                .collect(Collectors.toList());
        return older.subList((int) Math.max(0, older.size() - limit(q)), older.size()).stream()
                .map(remark -> comment(card, remark, q.get("udid"))).collect(Collectors.toList());
    }

    /** The card's author, then the others in the order they first commented: userIndex order. */
    private static List<String> commenters(Card card) {
        List<String> udids = new ArrayList<>();
        udids.add(card.udid);
        for (Remark remark : card.comments) {
            if (!udids.contains(remark.udid)) {
                udids.add(remark.udid);
            }
        }
        return udids;
    }

    private static Comment comment(Card card, Remark remark, String udid) {
        return new Comment(remark.id, commenters(card).indexOf(remark.udid), remark.text, remark.createTime,
                remark.locationName, remark.udid.equals(udid));
    }

    /** The udid's limit newest messages, older than the timestamp offset unless it is 0. */
    private List<JsonObject> messages(Map<String, String> q) {
        String udid = q.get("udid");
        long offset = Long.parseLong(q.containsKey("offset") ? q.get("offset") : "0");
        return messages.stream()
                .filter(message -> message.udid.equals(udid) && (offset == 0 || message.timestamp < offset))
                .sorted(Comparator.comparingLong((Note message) -> message.timestamp).reversed())
                .limit(limit(q))
                .map(message -> {
                    JsonObject json = gson.toJsonTree(message).getAsJsonObject();
                    json.add("subject", cardJson(message.card, udid));
                    return json;
                })
                .collect(Collectors.toList());
    }

    /** A one-use upload token; its extras name the content type the upload is stored as. */
    private JsonObject mediaToken(Media.Type type) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Blob(type == Media.Type.PIC ? "image/jpeg" : "video/mp4", null));
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        json.addProperty("extras", tokens.get(token).contentType);
        return json;
    }

    private JsonObject upload(String token, byte[] bytes) {
        Blob granted = tokens.remove(token);
        if (granted == null) {
            throw new Failure(403, "no such token");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        media.put(key, new Blob(granted.contentType, bytes));
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        return json;
    }

    /** A square PNG of the colour the name gives, e.g. e57373.png: the topics' pictures. */
    private static Blob image(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(name.replace(".png", ""), 16);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Blob("image/png", out.toByteArray());
    }

    /** The card as the app's Subject, with mine and myFavorite for the asking udid. */
    private JsonObject cardJson(Card card, String udid) {
        JsonObject json = gson.toJsonTree(card).getAsJsonObject();
        json.addProperty("mine", card.udid.equals(udid));
        json.addProperty("myFavorite", card.likers.contains(udid));
        return json;
    }

    private Card card(long id) {
        Card card = cards.get(id);
        if (card == null) {
            throw new Failure(404, "no such subject");
        }
        return card;
    }

    private Set<Long> readBy(String udid) {
        return readIds.computeIfAbsent(udid, key -> new HashSet<>());
    }

    private Place nearestCity(double lat, double lon) {
        return cities.stream().min(Comparator.comparingDouble(city -> km(lat, lon, city.lat, city.lon))).get();
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static long limit(Map<String, String> q) {
        return q.containsKey("limit") ? Long.parseLong(q.get("limit")) : Long.MAX_VALUE;
    }

    private Body body(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Body.class);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                q.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A stored card; the JSON of its plain fields is the app's Subject. */
    private static class Card {
        long id;
        double lat;
        double lon;
        Topic topic;
        CardMedia media;
        long createTime;
        String locationName;
        int commentCount;
        int viewCount;
        int favoriteCount;
        String text;
        transient String udid;
        transient long cityId;
        transient Set<String> likers = new HashSet<>();
        transient List<Remark> comments = new ArrayList<>();
    }

    private static class Remark {
        long id;
        String udid;
        String text;
        long createTime;
        String locationName;
    }

    /** A message for one udid; the JSON of its plain fields, with the card, is the app's Message. */
    private static class Note {
        long id;
        String title;
        String body;
        boolean newMessage;
        long timestamp;
        transient String udid;
        transient Card card;
    }

    /** The fields of every request body the app sends (api/model/request, ReadSubjects). */
    private static class Body {
        String udid;
        long id;
        Long subjectId;
        Long topicId;
        double lat;
        double lon;
        String text;
        MediaMeta media;
        String pushToken;
        List<Long> ids = new ArrayList<>();
        List<Long> favoriteSubjectIds = new ArrayList<>();
        List<Long> skipSubjectIds = new ArrayList<>();
    }

    /** A card's picture or video; its JSON is the app's Media. */
    private static class CardMedia {
        Media.Type type;
        String url;
        String thumbnail;
    }

    private static class MediaMeta {
        String key;
        Media.Type type;
    }

    private static class Blob {
        final String contentType;
        final byte[] bytes;

        Blob(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Place {
        long id;
        String name;
        double lat;
        double lon;
    }

    private static class Data {
        OnlineConfig settings;
        List<Topic> topics;
        List<Place> cities;
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
