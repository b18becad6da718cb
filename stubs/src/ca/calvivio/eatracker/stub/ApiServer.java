// A stand-in for the EATracker app's REST server and its motivation-image host, for the tests and
// the start command. It keeps its state in memory, seeded from seed.json (beside this class) on
// every start(), and computes every answer from that state and the request: POST /api/<Method>
// with a JSON body and an "Authorization: <code>" header, and GET /image?ID=<user_motivation_id>.
package ca.calvivio.eatracker.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Calls answered without a valid Authorization code. */
    private static final Set<String> OPEN = Set.of("Authenticate", "SignUp", "ResetPassword");
    /** Food groups, in the order of the serving slots in a day's totals. */
    private static final List<String> GROUPS = List.of("vegetable", "grain", "meat", "milk", "other");
    private static final DateTimeFormatter MESSAGE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss a", Locale.US);
    private static final double LB_TO_KG = 0.45359237;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();

    // Shared catalogue (read-only after loading).
    private final List<Food> foods;
    private final Map<Integer, Food> foodById = new HashMap<>();
    private final Map<Integer, Unit> unitById = new HashMap<>();
    private final Map<Integer, Food> foodByUnit = new HashMap<>();
    private final List<Act> activities;
    private final Map<Integer, Act> actById = new HashMap<>();
    private final List<GoalCategory> goalCategories;
    private final List<PredefinedGoal> predefinedGoals;

    // Mutable state, guarded by this.
    private final List<Account> accounts;
    private final Map<String, Account> tokens = new HashMap<>();
    private int nextId = 100000;

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String motivationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image?ID=";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private ApiServer() throws IOException {
        Seed seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is missing beside ApiServer");
            seed = GSON.fromJson(new InputStreamReader(in, UTF_8), Seed.class);
        }
        foods = seed.foods;
        activities = seed.activities;
        goalCategories = seed.goal_categories;
        predefinedGoals = seed.predefined_goals;
        accounts = seed.users;
        for (Food f : foods) {
            foodById.put(f.ingredient_search_id, f);
            for (Unit u : f.units) {
                unitById.put(u.measurement_id, u);
                foodByUnit.put(u.measurement_id, f);
            }
        }
        for (Act a : activities) actById.put(a.activity_id, a);
        for (Account a : accounts) {
            a.profile.noNulls();
            for (Integer id : a.favourite_activities) a.favourites.put(id, nextId++);
        }
        routes();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/image", this::handleImage);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange x) throws IOException {
        try {
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            Reply r = call(x.getRequestURI().getPath().substring("/api/".length()),
                    x.getRequestHeaders().getFirst("Authorization"), body);
            send(x, r.code(), r.body().isEmpty() ? null : r.body().getBytes(UTF_8), "application/json; charset=utf-8");
        } finally {
            x.close();
        }
    }

    private void handleImage(HttpExchange x) throws IOException {
        try {
            x.getRequestBody().readAllBytes();
            Integer rgb = "/image".equals(x.getRequestURI().getPath()) && "GET".equals(x.getRequestMethod())
                    ? imageColour(queryParam(x.getRequestURI().getRawQuery(), "ID")) : null;
            if (rgb == null) {
                send(x, 404, null, null);
                return;
            }
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++)
                for (int i = 0; i < 64; i++) img.setRGB(i, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(x, 200, out.toByteArray(), "image/png");
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, byte[] body, String type) throws IOException {
        if (body == null) {
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }

    private static String queryParam(String query, String name) {
        if (query == null) return null;
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(name)) return part.substring(eq + 1);
        }
        return null;
    }

    /** The colour of an image motivation, or null for an unknown id or a text motivation. */
    private synchronized Integer imageColour(String id) {
        int wanted;
        try {
            wanted = Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (Account a : accounts)
            for (Motivation m : a.motivations)
                if (m.user_motivation_id == wanted && m.user_motivation_type)
                    return Integer.parseInt(m.color.substring(1), 16);
        return null;
    }

    private synchronized Reply call(String method, String auth, String body) {
        Handler h = routes.get(method);
        if (h == null) return err(404);
        Account user = auth == null ? null : tokens.get(auth.trim());
        if (user == null && !OPEN.contains(method)) return err(401);
        return h.handle(user, new Req(body, auth == null ? null : auth.trim()));
    }

    // ---------------------------------------------------------------- the calls

    private void on(String method, Handler h) {
        routes.put(method, h);
    }

    private void routes() {
        // Accounts and sessions.
        on("Authenticate", (u, q) -> {
            Account a = byEmail(q.s("email"));
            return a == null || !a.password.equals(q.s("password")) ? err(401) : newToken(a);
        });
        on("SignUp", (u, q) -> {
            String email = q.s("email"), password = q.s("password");
            if (byEmail(email) != null) return err(409);
            Account a = new Account();
            a.user_id = nextId++;
            a.email = email.trim();
            a.password = password;
            a.profile.user_detail_id = nextId++;
            a.profile.language = blank(q.s("lang")) ? "" : q.s("lang");
            accounts.add(a);
            return newToken(a);
        });
        on("ResetPassword", (u, q) -> byEmail(q.s("email")) != null ? ok() : err(409));
        on("Logout", (u, q) -> {
            tokens.remove(q.auth);
            return ok();
        });
        on("LogDateChange", (u, q) -> ok()); // the body is the bare date text, not JSON

        // Profile.
        on("GetMyDetails", (u, q) -> u.profile.complete() ? ok() : err(409));
        on("GetMyUserAndDetail", (u, q) -> {
            JsonObject o = GSON.toJsonTree(u.profile).getAsJsonObject();
            o.addProperty("email", u.email);
            return ok(o);
        });
        on("UpdateMyUserAndDetail", (u, q) -> {
            JsonObject o = q.obj().deepCopy();
            o.remove("datetime_updated"); // the app's Gson writes it as a locale date string
            o.remove("email");            // changes only through ChangeEmail
            o.remove("user_detail_id");
            Profile p = GSON.fromJson(o, Profile.class);
            p.user_detail_id = u.profile.user_detail_id;
            p.noNulls();
            u.profile = p;
            return ok();
        });
        on("ChangeEmail", (u, q) -> {
            String email = q.s("email");
            Account other = byEmail(email);
            if (other != null && other != u) return err(409);
            u.email = email.trim();
            return ok();
        });
        on("ChangePassword", (u, q) -> {
            if (!u.password.equals(q.s("password"))) return err(409);
            u.password = q.s("new_password");
            return ok();
        });
        on("GetUserMotivation", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Motivation m : u.motivations)
                l.add(obj("user_id", u.user_id, "user_motivation_id", m.user_motivation_id,
                        "user_motivation_text", m.user_motivation_text, "user_motivation_type", m.user_motivation_type));
            return ok(array(l));
        });

        // Food search.
        on("FoodSearch", (u, q) -> {
            List<JsonObject> hits = new ArrayList<>();
            String text = q.s("search_text");
            if (!blank(text)) {
                for (Meal m : u.meals)
                    if (contains(m.meal_name, text))
                        hits.add(obj("user_meal_id", m.user_meal_id, "user_meal_name", m.meal_name,
                                "meal_ingredients", mealIngredients(m.ingredients)));
                for (Food f : foods)
                    if (contains(f.name, text)) hits.add(foodHit(u, f));
            }
            return ok(page(hits, q.i("start"), q.i("max")));
        });
        on("PantrySearch", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Integer id : u.pantry) {
                Food f = foodById.get(id);
                l.add(obj("ingredient_search_id", f.ingredient_search_id, "ingredient_id", f.ingredient_id,
                        "ingredient_category_id", f.ingredient_category_id, "ingredient_search_name", f.name,
                        "mnemonics_name", f.name));
            }
            return ok(counted(l));
        });
        on("MealSearch", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Meal m : u.meals)
                l.add(obj("user_meal_id", m.user_meal_id, "meal_name", m.meal_name, "description", m.description,
                        "user_id", u.user_id, "quantity_measurement_id", 1, "meal_ingredients", mealIngredients(m.ingredients)));
            return ok(counted(l));
        });
        on("RecipeSearch", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Recipe r : u.recipes)
                l.add(obj("recipe_id", r.recipe_id, "recipe_name", r.recipe_name, "recipe_description", r.recipe_description,
                        "servings", r.servings, "quantity_measurement_id", 1, "user_id", u.user_id, "language", r.language,
                        "preparation_time", r.preparation_time, "cook_time", r.cook_time, "active", 1,
                        "recipe_type_id", r.recipe_type_id));
            return ok(counted(l));
        });
        on("VitaminSearch", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Food f : foods)
                if (f.vitamin) l.add(foodHit(u, f));
            return ok(counted(l));
        });
        on("FoodUOM", (u, q) -> {
            Food f = foodById.get(q.i("ingredient_search_id"));
            return f == null ? err(409) : ok(units(f));
        });
        on("AddFoodPantry", (u, q) -> {
            Food f = foodById.get(q.i("ingredient_search_id"));
            if (f == null) return err(409);
            if (!u.pantry.contains(f.ingredient_search_id)) u.pantry.add(f.ingredient_search_id);
            return ok();
        });
        on("RemoveFoodPantry", (u, q) -> {
            u.pantry.remove(Integer.valueOf(q.i("ingredient_search_id")));
            return ok();
        });

        // Daily menu.
        on("LogAddFoodDailyMenu", (u, q) -> {
            Food f = foodById.get(q.i("ingredient_search_id"));
            int unit = q.i("measurement_id");
            if (f == null || foodByUnit.get(unit) != f) return err(409);
            u.menu.add(new MenuEntry(nextId++, q.s("date"), q.i("meal_id"), q.d("quantity"), f, unitById.get(unit), null));
            return ok();
        });
        on("LogAddUserMealDailyMenu", (u, q) -> {
            JsonElement meal = q.obj().get("user_meal");
            JsonElement ings = meal != null && meal.isJsonObject() ? meal.getAsJsonObject().get("meal_ingredients") : null;
            if (ings == null || !ings.isJsonArray() || ings.getAsJsonArray().isEmpty()) return err(409);
            List<MenuEntry> add = new ArrayList<>();
            for (JsonElement e : ings.getAsJsonArray()) {
                JsonObject g = e.getAsJsonObject();
                Food f = foodById.get(geti(g, "ingredient_search_id"));
                int unit = geti(g, "quantity_measurement_id");
                if (f == null || foodByUnit.get(unit) != f) return err(409);
                add.add(new MenuEntry(0, q.s("date"), q.i("meal_id"), getd(g, "quantity") * q.d("quantity"), f, unitById.get(unit), null));
            }
            for (MenuEntry m : add) u.menu.add(new MenuEntry(nextId++, m.date, m.meal_id, m.quantity, m.food, m.unit, null));
            return ok();
        });
        on("LogAddRecipeDailyMenu", (u, q) -> {
            Recipe r = u.recipes.stream().filter(x -> x.recipe_id == q.i("ingredient_search_id")).findFirst().orElse(null);
            if (r == null) return err(409);
            u.menu.add(new MenuEntry(nextId++, q.s("date"), q.i("meal_id"), q.d("quantity"), null, null, r));
            return ok();
        });
        on("GetDailyMenuBreakfast2", (u, q) -> dailyMenu(u, q.s("date"), 1));
        on("GetDailyMenuLunch2", (u, q) -> dailyMenu(u, q.s("date"), 3));
        on("GetDailyMenuDinner2", (u, q) -> dailyMenu(u, q.s("date"), 5));
        on("LogRemoveFoodDailyMenu", (u, q) -> u.menu.removeIf(e -> e.id == q.i("daily_menu_id")) ? ok() : err(409));

        // Totals of a day.
        on("GetNutrientSummary", (u, q) -> {
            double[] t = foodTotals(u, q.s("date"));
            return ok(obj("energy_total", r1(t[0]), "protein_total", r1(t[1]),
                    "fat_total", r1(t[2]), "carbohydrate_total", r1(t[3]), "alcohol_total", r1(t[4])));
        });
        on("GetFGSSummary", (u, q) -> {
            double[] t = foodTotals(u, q.s("date"));
            return ok(obj("vegetable_servings", r1(t[5]), "grain_servings", r1(t[6]),
                    "meat_servings", r1(t[7]), "milk_servings", r1(t[8]), "other_servings", r1(t[9])));
        });
        on("GetActivitySummary", (u, q) -> {
            double[] a = activityTotals(u, q.s("date"));
            return ok(obj("low_effort_minutes", r1(a[0]),
                    "moderate_effort_minutes", r1(a[1]), "high_effort_minutes", r1(a[2]), "total_minutes", r1(a[3]),
                    "calories_burned", r1(a[4])));
        });
        on("GetSummaryTotals", (u, q) -> {
            double[] t = foodTotals(u, q.s("date")), a = activityTotals(u, q.s("date"));
            return ok(obj("energy_total", r1(t[0]), "protein_total", r1(t[1]),
                    "fat_total", r1(t[2]), "carbohydrate_total", r1(t[3]), "alcohol_total", r1(t[4]),
                    "low_effort_minutes", r1(a[0]), "moderate_effort_minutes", r1(a[1]), "high_effort_minutes", r1(a[2]),
                    "total_minutes", r1(a[3]), "calories_burned", r1(a[4])));
        });

        // Activities.
        on("ActivitySearch", (u, q) -> {
            List<JsonObject> hits = new ArrayList<>();
            String text = q.s("search_text");
            if (!blank(text))
                for (Act a : activities)
                    if (contains(a.activity_name, text)) hits.add(activityHit(u, a));
            return ok(page(hits, q.i("start"), q.i("max")));
        });
        on("FavouriteActivitySearch", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (Integer id : u.favourites.keySet()) l.add(activityHit(u, actById.get(id)));
            return ok(counted(l));
        });
        on("AddActivityFavourite", (u, q) -> {
            Act a = actById.get(q.i("activity_id"));
            if (a == null) return err(409);
            if (!u.favourites.containsKey(a.activity_id)) u.favourites.put(a.activity_id, nextId++);
            return ok();
        });
        on("RemoveActivityFavourite", (u, q) -> {
            u.favourites.remove(q.i("activity_id"));
            return ok();
        });
        on("LogAddActivityDailyActivity", (u, q) -> {
            Act a = actById.get(q.i("activity_id"));
            if (a == null) return err(409);
            u.activityLog.add(new ActivityEntry(nextId++, q.s("date"), a, q.d("quantity")));
            return ok();
        });
        on("GetDailyActivityLow2", (u, q) -> dailyActivity(u, q.s("date"), 1));
        on("GetDailyActivityModerate2", (u, q) -> dailyActivity(u, q.s("date"), 2));
        on("GetDailyActivityHigh2", (u, q) -> dailyActivity(u, q.s("date"), 3));
        on("LogRemoveActivityDailyActivity", (u, q) ->
                u.activityLog.removeIf(e -> e.id == q.i("daily_activity_id")) ? ok() : err(409));

        // Messages.
        on("GetTop5MessagesByUserId", (u, q) -> {
            List<Message> sorted = new ArrayList<>(u.messages);
            sorted.sort(Comparator.comparing((Message m) -> m.when()).reversed());
            List<JsonObject> l = new ArrayList<>();
            for (Message m : sorted.subList(0, Math.min(5, sorted.size())))
                l.add(obj("message_id", m.message_id, "date", m.when().format(MESSAGE_DATE), "first_name", m.first_name,
                        "last_name", m.last_name, "message_type", m.message_type, "message_type_name", m.message_type_name,
                        "message_details", m.message_details, "message_read", m.message_read, "count", u.messages.size()));
            return ok(array(l));
        });
        on("DeleteMessage", (u, q) -> u.messages.removeIf(m -> m.message_id == q.i("message_id")) ? ok() : err(409));

        // Goals.
        on("GetGoalCategory", (u, q) -> {
            List<GoalCategory> sorted = new ArrayList<>(goalCategories);
            sorted.sort(Comparator.comparingInt(c -> c.order));
            List<JsonObject> l = new ArrayList<>();
            for (GoalCategory c : sorted)
                l.add(obj("goal_category_id", c.goal_category_id, "goal_category_name", c.goal_category_name, "order", c.order));
            return ok(array(l));
        });
        on("GetPredefinedGoals", (u, q) -> {
            List<JsonObject> l = new ArrayList<>();
            for (PredefinedGoal g : predefinedGoals)
                if (g.goal_category_id == q.i("goal_category_id"))
                    l.add(obj("predefined_goal_id", g.predefined_goal_id, "goal", g.goal, "frequency", g.frequency));
            return ok(array(l));
        });
        on("LogAddGoal", (u, q) -> {
            int pid = q.i("predefined_goal_id");
            if (blank(q.s("goal")) || (pid > 0 && predefinedGoals.stream().noneMatch(g -> g.predefined_goal_id == pid)))
                return err(409);
            u.goals.add(new Goal(nextId++, q.s("goal"), q.i("frequency"), q.s("specific_date"), pid));
            return ok();
        });
    }

    // ---------------------------------------------------------------- helpers of the calls

    private Reply newToken(Account a) {
        String code = UUID.randomUUID().toString();
        tokens.put(code, a);
        return ok(GSON.toJsonTree(code));
    }

    private Account byEmail(String email) {
        if (blank(email)) return null;
        for (Account a : accounts)
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private JsonObject foodHit(Account u, Food f) {
        return obj("ingredient_search_id", f.ingredient_search_id, "ingredient_id", f.ingredient_id,
                "ingredient_category_id", f.ingredient_category_id, "ingredient_search_name", f.name,
                "sort_order", u.pantry.contains(f.ingredient_search_id) ? 2 : 1);
    }

    private JsonObject activityHit(Account u, Act a) {
        return obj("activity_id", a.activity_id, "activity_name", a.activity_name,
                "user_activity_id", u.favourites.getOrDefault(a.activity_id, 0));
    }

    private JsonArray mealIngredients(List<Ingredient> ingredients) {
        List<JsonObject> l = new ArrayList<>();
        for (Ingredient g : ingredients) {
            Food f = foodById.get(g.ingredient_search_id);
            Unit unit = unitById.get(g.measurement_id);
            l.add(obj("ingredient_search_id", f.ingredient_search_id, "ingredient_id", f.ingredient_id,
                    "ingredient_search_name", f.name, "quantity", g.quantity, "quantity_measurement_id", unit.measurement_id,
                    "measurement_unit_of_measure", unit.name, "mnemonics_name", f.name, "measurements", units(f)));
        }
        return counted(l);
    }

    private static JsonArray units(Food f) {
        JsonArray a = new JsonArray();
        for (Unit u : f.units) a.add(obj("measurement_id", u.measurement_id, "measurement_unit_of_measure", u.name));
        return a;
    }

    /** Entries of the date whose meal_id is first (the meal) or first + 1 (its snack). */
    private static Reply dailyMenu(Account u, String date, int first) {
        List<JsonObject> l = new ArrayList<>();
        for (MenuEntry e : u.menu) {
            if (!Objects.equals(e.date, date) || (e.meal_id != first && e.meal_id != first + 1)) continue;
            boolean recipe = e.recipe != null;
            l.add(obj("daily_menu_id", e.id, "meal_id", e.meal_id, "quantity", e.quantity,
                    "measurement_unit_of_measure", recipe ? "Serving(s)" : e.unit.name,
                    "ingredient_flag", recipe ? 0 : 1, "ingredient_search_name", recipe ? "" : e.food.name,
                    "recipe_flag", recipe ? 1 : 0, "recipe_name", recipe ? e.recipe.recipe_name : ""));
        }
        return ok(array(l));
    }

    private static Reply dailyActivity(Account u, String date, int level) {
        List<JsonObject> l = new ArrayList<>();
        for (ActivityEntry e : u.activityLog)
            if (Objects.equals(e.date, date) && e.activity.level == level)
                l.add(obj("daily_activity_id", e.id, "activity_name", e.activity.activity_name, "duration", e.minutes));
        return ok(array(l));
    }

    /** energy, protein, fat, carbohydrate, alcohol, then the servings of each of GROUPS. */
    private double[] foodTotals(Account u, String date) {
        double[] t = new double[5 + GROUPS.size()];
        for (MenuEntry e : u.menu) {
            if (!Objects.equals(e.date, date)) continue;
            if (e.recipe == null) {
                addFood(t, e.food, e.quantity * e.unit.grams, 1);
            } else {
                double scale = e.quantity / (e.recipe.servings > 0 ? e.recipe.servings : 1);
                for (Ingredient g : e.recipe.ingredients)
                    addFood(t, foodById.get(g.ingredient_search_id), g.quantity * unitById.get(g.measurement_id).grams, scale);
            }
        }
        return t;
    }

    private static void addFood(double[] t, Food f, double grams, double scale) {
        double g = grams * scale;
        t[0] += f.energy * g / 100;
        t[1] += f.protein * g / 100;
        t[2] += f.fat * g / 100;
        t[3] += f.carbohydrate * g / 100;
        t[4] += f.alcohol * g / 100;
        t[5 + GROUPS.indexOf(f.group)] += g / f.serving_grams;
    }

    /** low, moderate, high and total minutes, then calories burned. */
    private static double[] activityTotals(Account u, String date) {
        double[] a = new double[5];
        String units = u.profile.weight_units.trim();
        double kg = units.equalsIgnoreCase("lb") || units.equalsIgnoreCase("lbs")
                ? u.profile.weight_value * LB_TO_KG : u.profile.weight_value;
        for (ActivityEntry e : u.activityLog) {
            if (!Objects.equals(e.date, date)) continue;
            if (e.activity.level >= 1 && e.activity.level <= 3) a[e.activity.level - 1] += e.minutes;
            a[3] += e.minutes;
            a[4] += e.activity.met * kg * e.minutes / 60;
        }
        return a;
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(String name, String text) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    /** Applies start (1-based) and max to the hits; count is the number of all hits. */
    private static JsonArray page(List<JsonObject> hits, int start, int max) {
        JsonArray a = new JsonArray();
        long from = Math.max(start, 1) - 1L, to = max > 0 ? from + max : Long.MAX_VALUE;
        for (int i = 0; i < hits.size(); i++) {
            hits.get(i).addProperty("count", hits.size());
            if (i >= from && i < to) a.add(hits.get(i));
        }
        return a;
    }

    private static JsonArray counted(List<JsonObject> l) {
        return page(l, 1, 0);
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static int geti(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double getd(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static Reply ok() {
        return new Reply(200, "");
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, GSON.toJson(body));
    }

    private static Reply err(int code) {
        return new Reply(code, "");
    }

    // ---------------------------------------------------------------- types

    private interface Handler {
        Reply handle(Account user, Req request);
    }

    private record Reply(int code, String body) { }

    /** One call's body (parsed as a JSON object on first use; blank reads as {}) and its code. */
    private static final class Req {
        final String raw, auth;
        private JsonObject json;

        Req(String raw, String auth) {
            this.raw = raw;
            this.auth = auth;
        }

        JsonObject obj() {
            if (json == null) json = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            return json;
        }

        String s(String k) {
            JsonElement e = obj().get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String k) {
            return geti(obj(), k);
        }

        double d(String k) {
            return getd(obj(), k);
        }
    }

    static final class Seed {
        List<Food> foods = new ArrayList<>();
        List<Act> activities = new ArrayList<>();
        List<GoalCategory> goal_categories = new ArrayList<>();
        List<PredefinedGoal> predefined_goals = new ArrayList<>();
        List<Account> users = new ArrayList<>();
    }

    static final class Food {
        int ingredient_search_id, ingredient_id, ingredient_category_id;
        String name, group;
        double serving_grams, energy, protein, fat, carbohydrate, alcohol;
        boolean vitamin;
        List<Unit> units = new ArrayList<>();
    }

    static final class Unit {
        int measurement_id;
        String name;
        double grams;
    }

    static final class Act {
        int activity_id, level;
        String activity_name;
        double met;
    }

    static final class GoalCategory {
        int goal_category_id, order;
        String goal_category_name;
    }

    static final class PredefinedGoal {
        int predefined_goal_id, goal_category_id, frequency;
        String goal;
    }

    static final class Motivation {
        int user_motivation_id;
        String user_motivation_text, color;
        boolean user_motivation_type;
    }

    static final class Message {
        int message_id, message_type, message_read;
        String date, first_name, last_name, message_type_name, message_details;

        LocalDateTime when() {
            return LocalDateTime.parse(date.trim().replace(' ', 'T'));
        }
    }

    static final class Ingredient {
        int ingredient_search_id, measurement_id;
        double quantity;
    }

    static final class Meal {
        int user_meal_id;
        String meal_name, description = "";
        List<Ingredient> ingredients = new ArrayList<>();
    }

    static final class Recipe {
        int recipe_id, servings, recipe_type_id;
        String recipe_name, recipe_description = "", language = "EN", preparation_time = "", cook_time = "";
        List<Ingredient> ingredients = new ArrayList<>();
    }

    /**
     * The ETUserAndDetail fields but email and datetime_updated. A new account's are unset (null, 0)
     * until its first update; seeded and updated profiles have no null string.
     */
    static final class Profile {
        String first_name, last_name, gender, height_units, weight_units, country,
                state, postal_code, language, agree_to_terms, check_dc_status, is_a_coach,
                is_consumer, is_health_professional, is_media, opt_in_general_communications;
        int user_detail_id, birthdate_year, birthdate_month, pregnant, breast_feeding, physical_activity_level;
        float height_value, weight_value;

        boolean complete() {
            return !blank(first_name) && !blank(last_name) && birthdate_year > 0 && birthdate_month >= 1
                    && birthdate_month <= 12 && !blank(gender) && height_value > 0 && weight_value > 0
                    && physical_activity_level > 0 && !blank(country);
        }

        void noNulls() {
            try {
                for (Field f : Profile.class.getDeclaredFields())
                    if (f.getType() == String.class && f.get(this) == null) f.set(this, "");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final class Account {
        int user_id;
        String email, password;
        Profile profile = new Profile();
        List<Motivation> motivations = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Integer> pantry = new ArrayList<>();
        List<Meal> meals = new ArrayList<>();
        List<Recipe> recipes = new ArrayList<>();
        List<Integer> favourite_activities = new ArrayList<>();
        // Run-time state, not read from the seed.
        transient Map<Integer, Integer> favourites = new LinkedHashMap<>(); // activity_id -> user_activity_id
        transient List<MenuEntry> menu = new ArrayList<>();
        transient List<ActivityEntry> activityLog = new ArrayList<>();
        transient List<Goal> goals = new ArrayList<>();
    }

    /** A food (food + unit) or a recipe (recipe, quantity in servings) logged on a date. */
    private record MenuEntry(int id, String date, int meal_id, double quantity, Food food, Unit unit, Recipe recipe) { }

    private record ActivityEntry(int id, String date, Act activity, double minutes) { }

    private record Goal(int goal_id, String goal, int frequency, String specific_date, int predefined_goal_id) { }
}
