import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Save data kept in one RMS record store. Record IDs are handed out from 1 in the order openStore
 * adds them, so the seeding order below fixes what every slot holds.
 */
public class SaveStore {
    // Variabile statica privata per accedere all'archivio dei record RMS
    private static RecordStore store = null;

    // Definizione degli indici dei dati all'interno del RecordStore (indici dei record RMS)
    private static final int FIRST_SLOT = 1;        // Primo slot
    private static final int SECOND_SLOT = 2;       // Secondo slot
    private static final int THIRD_SLOT = 3;        // Terzo slot
    private static final int COUNTER_SLOT = 4;      // Slot per un contatore
    private static final int DATA_OFFSET = 5;       // Offset per i dati salvati
    private static final int FOURTEENTH_SLOT = 14; // Indice del 14° slot
    private static final int FIFTEENTH_SLOT = 15;   // Indice del 15° slot
    private static final int LIMIT_SLOT = 3;        // Numero di gruppi di record creati all'inizializzazione

    // Costruttore della classe, vuoto
    SaveStore() {
    }

    // Metodo privato per aprire o creare l'archivio dei dati
    private static void openStore() throws RecordStoreException {
        // Se il RecordStore non è ancora aperto...
        if (store == null) {
            // Apro o creo un nuovo record store chiamato "Database"
            store = RecordStore.openRecordStore("Database", true);
        }

        // Se il RecordStore è vuoto (nessun record salvato)...
        if (store.getNumRecords() == 0) {
            // Creo il primo slot con valore predefinito 'V'
            byte[] firstSlotData = {86}; // 'V' in ASCII (valore iniziale del 1° slot)
            store.addRecord(firstSlotData, 0, 1); // Aggiungo record per primo slot

            // Creo il secondo slot con lo stesso valore 'V'
            byte[] secondSlotData = {86};
            store.addRecord(secondSlotData, 0, 1);

            byte[] thirdSlotData = {70}; // 'F' in ASCII per il terzo slot
            store.addRecord(thirdSlotData, 0, 1);

            // Inizializzo il contatore a 0 ('0')
            byte[] counterSlotData = {48}; // '0'
            store.addRecord(counterSlotData, 0, 1);

            // Valori iniziali dei gruppi di record seguenti
            byte[] zeros1 = {48};
            byte[] zeros2 = {48};
            String zeroString = "0";

            // Aggiungo LIMIT_SLOT gruppi di tre record ('0', '0' e la stringa "0")
            for (int i = 0; i < LIMIT_SLOT; ++i) {
                store.addRecord(zeros1, 0, 1); // Inizializzo con '0'
                store.addRecord(zeros2, 0, 1); // Inizializzo con '0'
                store.addRecord(zeroString.getBytes(), 0, zeroString.length()); // Inizializzo con la stringa "0"
            }

            // Infine un record 'F' e un record contenente uno spazio
            byte[] fourteenthSlotData = {70}; // 'F' in ASCII
            store.addRecord(fourteenthSlotData, 0, 1);
            String fifteenthSlotData = " ";
            store.addRecord(fifteenthSlotData.getBytes(), 0, fifteenthSlotData.length());
        }
    }

    // Metodo privato per chiudere l'archivio
    private static void closeStore() throws RecordStoreException {
        // Se lo store è aperto...
        if (store != null) {
            store.closeRecordStore(); // Lo chiudo
            store = null; // Resetto la variabile
        }
    }

    // Metodo privato per leggere un byte da uno slot specifico
    private static byte readByte(int slotIndex) throws RecordStoreException {
        // The store is opened and closed on every call. If getRecord throws, closeStore is skipped
        // and the static handle stays set, so the next openStore reuses it.
        openStore(); // Apro lo store se non è già aperto

        // Leggo il record (singolo byte) corrispondente all'indice dato
        byte[] data = store.getRecord(slotIndex);

        closeStore(); // Chiudo lo store dopo la lettura
        return data[0]; // Restituisco il primo byte dell'array
    }

    // Metodo privato per scrivere un byte in uno slot specifico
    private static void writeByte(int slotIndex, byte value) throws RecordStoreException {
        byte[] data = new byte[1];
        data[0] = value; // Metto il byte nell'array

        openStore(); // Apro lo store se non aperto
        store.setRecord(slotIndex, data, 0, 1); // Sovrascrivo il valore dello slot con il nuovo byte
        closeStore(); // Chiudo lo store
    }

    // Metodo per leggere una stringa dallo store basata su una posizione specifica
    static String readString(int position) throws RecordStoreException {
        openStore(); // Apro lo store

        // Leggo il record corrispondente alla posizione sommata al DATA_OFFSET
        byte[] data = store.getRecord(DATA_OFFSET + position);

        closeStore(); // Chiudo lo store
        return new String(data); // Converto i byte in una stringa
    }

    // Metodo per leggere un numero (intero) da uno slot specifico
    static int readDigit(int position) throws RecordStoreException {
        openStore(); // Apro lo store

        // Leggo il record corrispondente alla posizione sommata al DATA_OFFSET
        byte[] data = store.getRecord(DATA_OFFSET + position);

        closeStore(); // Chiudo lo store

        // Converto il byte in numero sottraendo 48 (codice ASCII per '0')
        return data[0] - 48;
    }

    // Metodo per scrivere una stringa in uno slot specifico
    static void writeString(String value, int position) throws RecordStoreException {
        openStore(); // Apro lo store

        // Converto la stringa in array di byte
        byte[] data = value.getBytes();

        // Scrivo il contenuto nella posizione giusta (con offset)
        store.setRecord(DATA_OFFSET + position, data, 0, data.length);

        closeStore(); // Chiudo lo store
    }

    // Metodo per scrivere un contatore (numero intero) in un apposito slot
    static void writeCounter(int counterValue) throws RecordStoreException {
        openStore(); // Apro lo store
        // writeByte closes the store itself, so the closeStore below finds it null and does
        // nothing. 3 is stored as byte 51 and reads back as 3; only 0-9 stay a single digit
        // character.
        writeByte(COUNTER_SLOT, (byte) (counterValue + 48)); // Scrivo il valore convertito in carattere (ASCII)
        closeStore(); // Chiudo lo store
    }

    // Metodo per leggere il valore del contatore (intero) da uno slot dedicato
    static int readCounter() throws RecordStoreException {
        int counter = -1; // Valore iniziale (ignorato)

        openStore(); // Apro lo store
        counter = readByte(COUNTER_SLOT) - 48; // Leggo e sottraggo 48 per ottenere il numero
        closeStore(); // Chiudo lo store

        return counter; // Restituisco il contatore
    }

    // Metodo per leggere un valore booleano (vero/falso) memorizzato nello store
    static boolean readFlag(int slotIndex) throws RecordStoreException {
        boolean flag = false; // Valore iniziale falso

        openStore(); // Apro lo store

        // Se il byte è ASCII 'V' allora il flag è true
        if (readByte(slotIndex) == 86) {
            flag = true;
        }

        closeStore(); // Chiudo lo store
        return flag;
    }

    // Metodo per scrivere un valore booleano (vero/falso) in uno slot
    static void writeFlag(int slotIndex, boolean value) throws RecordStoreException {
        int byteValue = 70; // Valore iniziale 'F' (false)

        openStore(); // Apro lo store

        // Se il valore è vero metto 'V', altrimenti resta 'F'
        if (value) {
            byteValue = 86; // 'V' in ASCII
        }

        writeByte(slotIndex, (byte) byteValue); // Scrivo il byte nello slot
        closeStore(); // Chiudo lo store
    }
}
