package w1;

/** A job in two parts: saveExpense runs in the background, showResult on the main thread after it. */
public interface AsyncCallback {
    void saveExpense();

    void showResult();
}
