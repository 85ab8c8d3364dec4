package billing;

/** Test helper: flips the billing stand-in's bought flag (package-private). */
public final class Paid {
    private Paid() {
    }

    public static void set(boolean paid) {
        Billing.purchased = paid;
    }
}
