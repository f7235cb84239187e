package unnamed;

/**
 * Payload is built as chars, one byte value per char. length tracks the payload size.
 */
public final class PacketBuffer {

    //Identyfikator pakietu
    public int packetId = 0;
    //Dlugosc pakietu
    public int length = 0;
    //Bufor danych
    private StringBuffer data;

    public PacketBuffer() {
        data = new StringBuffer();
    }

    /**
     * Zwraca String buforu
     */
    public final String getData() {
        return data.toString();
    }

    /**
     * Ustawia String dla buforu
     */
    public final void setData(String newData) {
        // Replaces the content and resets length to the new size, discarding earlier writes.
        data = new StringBuffer(newData);
        length = newData.length();
    }

    /**
     * Dopisuje do buforu liczbe - 4 bajty
     */
    public final void writeUInt32(long value) {
        long number = value;
        char character;

        // Least significant byte first, for example 0x0102 is written as 0x02, 0x01. Bits above 32
        // are dropped.
        for (int i = 0; i < 4; i++) {
            character = (char) (number % 256);
            data.append(character);
            number /= 256;
        }

        length += 4;
    }

    /**
     * Dopisuje do buforu liczbe - 2 bajty
     */
    public final void writeUInt16(int value) {
        int number = value;
        char character;

        // Same order as writeUInt32, for 2 bytes.
        for (int i = 0; i < 2; i++) {
            character = (char) (number % 256);
            data.append(character);
            number /= 256;
        }

        length += 2;
    }

    /**
     * Dopisuje do buforu znak - 1 bajt
     */
    public final void writeChar(char character) {
        data.append(character);
        length += 1;
    }
}
