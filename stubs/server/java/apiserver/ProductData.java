package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The product module's data and state, seeded from seed-product.json: products (活动) with the
 * terms the shop page, the detail and the cashier show, merchants and the codes their shops redeem
 * with, price reminders, bargains, orders and their payments, free meals (霸王餐) and friends
 * boosts (好友助力). Shops, users, logins, coupons and articles are the shared Store's; a product
 * takes its name, picture, prices, kind and shop from the Store's products (activities). Every method
 * is synchronized; lists handed out are copies. Times are in seconds, amounts in fen.
 */
final class ProductData {
    /** An unpaid order is kept this long, then it lapses (cancelled). */
    static final long PAY_SECONDS = 15 * 60;

    // order states, as the app's order list shows them
    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int USED = 3;
    static final int EXPIRED = 4;
    static final int REFUNDED = 5;
    static final int CANCELLED = 6;
    static final int REFUNDING = 7;

    static class Seed {
        List<Category> categories = new ArrayList<>();
        /** Columns (GroupTabItem) and list tabs (TabsItem) of the shop page, as the app reads them. */
        JsonArray columns = new JsonArray();
        JsonArray tabs = new JsonArray();
        /** The shop page's banner (ProductBannerWarp). */
        JsonObject banner = new JsonObject();
        /** The shop tab's operation modules ({"position":...,"list":[...]}). */
        JsonArray modules = new JsonArray();
        List<Product> products = new ArrayList<>();
        List<Merchant> merchants = new ArrayList<>();
        List<BranchCode> branchCodes = new ArrayList<>();
        JsonArray payChannels = new JsonArray();
        JsonArray refundReasons = new JsonArray();
        Honey honey = new Honey();
        Pay pay = new Pay();
        List<Order> orders = new ArrayList<>();
        FreeSeed free = new FreeSeed();
        BoostSeed boost = new BoostSeed();
    }

    static class Category {
        int id;
        String name;
    }

    /**
     * A product's terms (its name, picture, prices, kind and shop are the Store's). sourceType 1
     * group buy (团购, fixed price), 2 shop visit (探店, bargained down from startPrice by bargainStep
     * per person to floorPrice). validDays: how long a paid order can be used.
     */
    static class Product {
        long id;
        long branchId;
        long merchantId;
        String itemName;
        String itemPic;
        int currentPrice;
        int marketPrice;
        int sourceType;
        int categoryId;
        boolean isNew;
        int stock;
        int sold;
        long startTime;
        long endTime;
        int validDays;
        int startPrice;
        int floorPrice;
        int bargainStep;
        String priceTips;
        List<String> labels = new ArrayList<>();
        JsonArray specialTips = new JsonArray();
        JsonArray menus = new JsonArray();
        String description;
        String tips;
        List<String> pics = new ArrayList<>();
        int onlineStatus = 1;
        /** False for prizes (free meals, boost rewards), which the shop page does not sell. */
        boolean forSale = true;
    }

    static class Merchant {
        long id;
        String name;
        List<Long> branchIds = new ArrayList<>();
    }

    /** The four-digit code a shop gives customers to redeem (店码), and what its QR code holds. */
    static class BranchCode {
        long branchId;
        String code;
        String qr;
    }

    /** Honey (the user's points) pays part of an order: rate fen per honey, up to maxPercent. */
    static class Honey {
        int fenPerHoney = 1;
        int maxPercent = 10;
    }

    /** What the payment channels' sign data carries. */
    static class Pay {
        String wechatAppId;
        String wechatPartnerId;
        String alipayAppId;
    }

    static class Order {
        long id;
        long userId;
        long activityId;
        int amount;
        int couponId;
        int couponDiscount;
        int honeySpend;
        int honeyDiscount;
        int status;
        long createdAt;
        long paidAt;
        long redeemTime;
        long expireTime;
        String tradeNo;
        int payAttempts;
        String payChannel;
        String redeemNumber;
        int articleStatus = 1;
        long articleId;
        int refundReasonId;
        String refundRemark;
        long refundAt;
        /** A free meal's prize order (0 for bought ones). */
        long freeMealId;

        /** What the user pays: the price less coupon and honey. */
        int payAmount() {
            return Math.max(0, amount - couponDiscount - honeyDiscount);
        }
    }

    static class FreeSeed {
        String topBanner;
        JsonObject topScrollBanner = new JsonObject();
        String bgColor;
        JsonObject share = new JsonObject();
        List<FreeMeal> meals = new ArrayList<>();
    }

    /**
     * A free meal draw (霸王餐): freeCount winners among the entrants, drawn at publicityTime; users of
     * level levelId or above enter free, others pay entryHoney (paidEntrants, paid back on leaving).
     */
    static class FreeMeal {
        long id;
        long productId;
        int freeCount;
        int entryHoney;
        int levelId;
        long startTime;
        long endTime;
        long publicityTime;
        List<Long> entrants = new ArrayList<>();
        List<Long> paidEntrants = new ArrayList<>();
        /** Winners of a draw already made (filled when the draw is made otherwise). */
        List<Long> winners = new ArrayList<>();
    }

    static class BoostSeed {
        JsonObject bgAd = new JsonObject();
        String bgColor;
        List<BoostAct> acts = new ArrayList<>();
        List<BoostGroup> groups = new ArrayList<>();
    }

    /**
     * A friends boost (好友助力): a user starts a group and wins the reward (bizInfo) when groupSize
     * friends help within hours; else the consolation (failPrize).
     */
    static class BoostAct {
        long id;
        String name;
        int type;
        int groupSize;
        int hours;
        int stock;
        long startTime;
        long endTime;
        JsonObject bizInfo = new JsonObject();
        JsonObject failPrize = new JsonObject();
        List<String> rules = new ArrayList<>();
        String successText;
    }

    static class BoostGroup {
        long id;
        long actId;
        long userId;
        long startTime;
        long endTime;
        long successTime;
        List<Long> supporters = new ArrayList<>();
    }

    static class Reminder {
        long id;
        long userId;
        long activityId;
        int expectedPrice;
        long createdAt;
    }

    private final Seed seed;
    private final Store store;
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> bargainers = new LinkedHashMap<>();
    private final List<Reminder> reminders = new ArrayList<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private long nextOrderId;
    private long nextReminderId = 1;
    private long nextGroupId;

    ProductData(Seed seed, Store store) {
        this.seed = seed;
        this.store = store;
        for (Product product : seed.products) {
            Model.Activity shared = store.activity(product.id);
            if (shared == null) {
                throw new IllegalStateException("seed-product.json names product " + product.id + ", which seed.json has not");
            }
            product.branchId = shared.branchId;
            product.itemName = shared.itemName;
            product.itemPic = shared.itemPic;
            product.currentPrice = shared.currentPrice;
            product.marketPrice = shared.marketPrice;
            product.sourceType = shared.sourceType;
            products.put(product.id, product);
        }
        nextOrderId = 900000;
        for (Order order : seed.orders) {
            orders.put(order.id, order);
            nextOrderId = Math.max(nextOrderId, order.id);
        }
        nextOrderId++;
        nextGroupId = 60000;
        for (BoostGroup group : seed.boost.groups) {
            nextGroupId = Math.max(nextGroupId, group.id);
        }
        nextGroupId++;
    }

    /** Reads seed-product.json from the class path (the root of stubs/server/data). */
    static ProductData fromClasspath(Store store) {
        try (InputStream in = ProductData.class.getResourceAsStream("/seed-product.json")) {
            if (in == null) {
                throw new IllegalStateException("seed-product.json is not on the class path");
            }
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            return new ProductData(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class), store);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed-product.json", e);
        }
    }

    // ---- catalogue ----------------------------------------------------------------------------

    synchronized Seed seed() {
        return seed;
    }

    synchronized Product product(long id) {
        return products.get(id);
    }

    synchronized List<Product> products() {
        return new ArrayList<>(products.values());
    }

    synchronized Merchant merchant(long id) {
        for (Merchant merchant : seed.merchants) {
            if (merchant.id == id) {
                return merchant;
            }
        }
        return null;
    }

    synchronized Category category(int id) {
        for (Category category : seed.categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    synchronized BranchCode branchCode(long branchId) {
        for (BranchCode code : seed.branchCodes) {
            if (code.branchId == branchId) {
                return code;
            }
        }
        return null;
    }

    // ---- prices and bargains --------------------------------------------------------------------

    /** The price now: a shop visit's start price less one step per person who bargained. */
    synchronized int currentPrice(Product product) {
        if (product.sourceType == 2 && product.bargainStep > 0) {
            int count = bargainers.getOrDefault(product.id, Set.of()).size();
            return Math.max(product.floorPrice, product.startPrice - product.bargainStep * count);
        }
        return product.currentPrice;
    }

    synchronized int bargainCount(long productId) {
        return bargainers.getOrDefault(productId, Set.of()).size();
    }

    synchronized boolean hasBargained(long productId, long userId) {
        return bargainers.getOrDefault(productId, Set.of()).contains(userId);
    }

    /** Counts the user's bargain; false when the user had bargained already. */
    synchronized boolean bargain(long productId, long userId) {
        return bargainers.computeIfAbsent(productId, k -> new LinkedHashSet<>()).add(userId);
    }

    /** Stock not taken by orders that hold it (unpaid in time, paid, used, being refunded). */
    synchronized int leftStock(Product product, long now) {
        int taken = 0;
        for (Order order : orders.values()) {
            refresh(order, now);
            if (order.activityId == product.id && order.freeMealId == 0
                    && (order.status == UNPAID || order.status == PAID || order.status == USED || order.status == REFUNDING)) {
                taken++;
            }
        }
        return Math.max(0, product.stock - taken);
    }

    /** Units sold: the seeded count and the orders paid since. */
    synchronized int salesVolume(Product product, long now) {
        int paid = 0;
        for (Order order : orders.values()) {
            refresh(order, now);
            if (order.activityId == product.id && order.paidAt > 0 && order.freeMealId == 0) {
                paid++;
            }
        }
        return product.sold + paid;
    }

    // ---- reminders ------------------------------------------------------------------------------

    synchronized Reminder reminder(long userId, long activityId) {
        for (Reminder reminder : reminders) {
            if (reminder.userId == userId && reminder.activityId == activityId) {
                return reminder;
            }
        }
        return null;
    }

    synchronized Reminder addReminder(long userId, long activityId, int expectedPrice, long now) {
        Reminder reminder = new Reminder();
        reminder.id = nextReminderId++;
        reminder.userId = userId;
        reminder.activityId = activityId;
        reminder.expectedPrice = expectedPrice;
        reminder.createdAt = now;
        reminders.add(reminder);
        return reminder;
    }

    synchronized void removeReminder(Reminder reminder) {
        reminders.remove(reminder);
    }

    /** The user's reminders, the newest first. */
    synchronized List<Reminder> reminders(long userId) {
        List<Reminder> list = new ArrayList<>();
        for (Reminder reminder : reminders) {
            if (reminder.userId == userId) {
                list.add(reminder);
            }
        }
        list.sort(Comparator.comparingLong((Reminder r) -> r.id).reversed());
        return list;
    }

    // ---- orders ---------------------------------------------------------------------------------

    /** Lets an unpaid order lapse after PAY_SECONDS and a paid one expire after its time. */
    private void refresh(Order order, long now) {
        if (order.status == UNPAID && now >= order.createdAt + PAY_SECONDS) {
            order.status = CANCELLED;
        } else if (order.status == PAID && order.expireTime > 0 && now >= order.expireTime) {
            order.status = EXPIRED;
        }
    }

    synchronized Order order(long id, long now) {
        Order order = orders.get(id);
        if (order != null) {
            refresh(order, now);
        }
        return order;
    }

    /** The user's orders, the newest first. */
    synchronized List<Order> orders(long userId, long now) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            refresh(order, now);
            if (order.userId == userId) {
                list.add(order);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.id).reversed());
        return list;
    }

    /** The user's order still waiting to be paid, or null. */
    synchronized Order unpaidOrder(long userId, long now) {
        for (Order order : orders(userId, now)) {
            if (order.status == UNPAID) {
                return order;
            }
        }
        return null;
    }

    synchronized Order addOrder(long userId, Product product, int amount, long now) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.userId = userId;
        order.activityId = product.id;
        order.amount = amount;
        order.status = UNPAID;
        order.createdAt = now;
        order.expireTime = now + PAY_SECONDS;
        orders.put(order.id, order);
        return order;
    }

    /**
     * Marks the order paid: it can be used until its product's days of validity are over, and gets
     * its redeem number. The payment channels answer here; the stand-ins on this machine never do,
     * so only orders with nothing to pay (or a test's own call) come here.
     */
    synchronized void markPaid(Order order, long now) {
        Product product = products.get(order.activityId);
        order.status = PAID;
        order.paidAt = now;
        order.expireTime = now + Math.max(1, product == null ? 30 : product.validDays) * 24L * 3600L;
        order.redeemNumber = String.format("%012d", (order.id * 7919L + 1000003L) % 1_000_000_000_000L);
    }

    // ---- free meals -----------------------------------------------------------------------------

    synchronized List<FreeMeal> freeMeals() {
        return new ArrayList<>(seed.free.meals);
    }

    synchronized FreeMeal freeMeal(long id) {
        for (FreeMeal meal : seed.free.meals) {
            if (meal.id == id) {
                return meal;
            }
        }
        return null;
    }

    /**
     * Makes the draw once publicityTime has come: the first freeCount entrants win (unless the seed
     * names them), and each winner gets a prize order (nothing to pay) to redeem at the shop, usable
     * from the time the draw is made here.
     */
    synchronized void draw(FreeMeal meal, long now) {
        if (now < meal.publicityTime || (!meal.winners.isEmpty() && hasPrizeOrders(meal))) {
            return;
        }
        if (meal.winners.isEmpty()) {
            for (Long userId : meal.entrants) {
                if (meal.winners.size() < meal.freeCount) {
                    meal.winners.add(userId);
                }
            }
        }
        Product product = products.get(meal.productId);
        for (Long userId : meal.winners) {
            if (product != null && prizeOrder(meal, userId) == null) {
                Order order = addOrder(userId, product, 0, now);
                order.freeMealId = meal.id;
                markPaid(order, now);
            }
        }
    }

    private boolean hasPrizeOrders(FreeMeal meal) {
        for (Long userId : meal.winners) {
            if (prizeOrder(meal, userId) == null) {
                return false;
            }
        }
        return true;
    }

    synchronized Order prizeOrder(FreeMeal meal, long userId) {
        for (Order order : orders.values()) {
            if (order.freeMealId == meal.id && order.userId == userId) {
                return order;
            }
        }
        return null;
    }

    /** Enters the user (paying honey or not), or takes the entry back; true when entered now. */
    synchronized boolean toggleEntry(FreeMeal meal, long userId, boolean paying) {
        if (meal.entrants.remove(Long.valueOf(userId))) {
            meal.paidEntrants.remove(Long.valueOf(userId));
            return false;
        }
        meal.entrants.add(userId);
        if (paying) {
            meal.paidEntrants.add(userId);
        }
        return true;
    }

    // ---- friends boost --------------------------------------------------------------------------

    synchronized List<BoostAct> boostActs() {
        return new ArrayList<>(seed.boost.acts);
    }

    synchronized BoostAct boostAct(long id) {
        for (BoostAct act : seed.boost.acts) {
            if (act.id == id) {
                return act;
            }
        }
        return null;
    }

    synchronized BoostGroup boostGroup(long id) {
        for (BoostGroup group : seed.boost.groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    /** The user's groups, the newest first. */
    synchronized List<BoostGroup> boostGroups(long userId) {
        List<BoostGroup> list = new ArrayList<>();
        for (BoostGroup group : seed.boost.groups) {
            if (group.userId == userId) {
                list.add(group);
            }
        }
        list.sort(Comparator.comparingLong((BoostGroup g) -> g.startTime).thenComparingLong(g -> g.id).reversed());
        return list;
    }

    /** All groups that succeeded, the latest success first. */
    synchronized List<BoostGroup> succeededGroups() {
        List<BoostGroup> list = new ArrayList<>();
        for (BoostGroup group : seed.boost.groups) {
            if (group.successTime > 0) {
                list.add(group);
            }
        }
        list.sort(Comparator.comparingLong((BoostGroup g) -> g.successTime).reversed());
        return list;
    }

    synchronized BoostGroup addBoostGroup(BoostAct act, long userId, long now) {
        BoostGroup group = new BoostGroup();
        group.id = nextGroupId++;
        group.actId = act.id;
        group.userId = userId;
        group.startTime = now;
        group.endTime = Math.min(act.endTime, now + act.hours * 3600L);
        seed.boost.groups.add(group);
        return group;
    }

    /** Groups of the act that succeeded: the reward stock they took. */
    synchronized int boostWinners(long actId) {
        int count = 0;
        for (BoostGroup group : seed.boost.groups) {
            if (group.actId == actId && group.successTime > 0) {
                count++;
            }
        }
        return count;
    }
}
