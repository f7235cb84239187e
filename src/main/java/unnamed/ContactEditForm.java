package unnamed;

import Common.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// klasa dialogu do edycji/przemianowywania wybranego kontaktu
public final class ContactEditForm extends Form implements CommandListener
{	
	private ScreenManager screenManager;
	private ContactBook contacts;

	// okno do wpisania nazwy kontaktu, klawisze
	private Command cBack = new Command("Powrót", Command.BACK, 2);
	private Command cRename = new Command("Zapisz", Command.SCREEN, 1);

	// okno do wpisania gg i nazwy, w formie stringow
	private TextField entry_uin, entry_name;
	private int uin;
	private String name;

	public ContactEditForm( String Nazwa)
	{
		super( "Edycja kontaktu");
		screenManager = Main.getInstance().getScreenManager();
		contacts = Main.getInstance().getKontakty();

		addCommand(cBack);
		addCommand(cRename);
		setCommandListener(this);

		name = Nazwa;
		// The old number and name are kept so renameEntry can locate the entry being changed.
		uin = contacts.getIdByName(name);

		// okno do wpisania gg
		entry_uin = new TextField("Numer GG:                ", Integer.toString(uin), 9, TextField.NUMERIC);
		// dodaj okno do tekstu z nazwa kontaktu
		entry_name = new TextField("Nazwa kontaktu:     ", name, 20, TextField.ANY);

		append(entry_uin);
		append(entry_name);
	}

	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cBack) // anuluj zmiane a nazwy
		{
			screenManager.goBack();
			return;
		}
		
		if (c == cRename)// przemianuj kontakt
		{
			// Checked before parsing because parseInt throws on an empty string.
			if ((entry_uin.getString().length() == 0) || (entry_name.getString().length() == 0))
				screenManager.showError("Błąd!", "Wszystkie pola muszą zostać uzupełnione...");
			else
			{
				// The field allows at most 9 digits, so parseInt stays within int range; zero,
				// negatives and a lone minus sign are rejected here.
				if (entry_uin.getString().equals("-") || (Integer.parseInt(entry_uin.getString())) <= 0)
					screenManager.showError("Błąd!", "Wprowadzono nieprawidłowy nr GG...");

				else // sprawdz czy gg istnieje juz w liscie ale z innym imieniem
				if ((contacts.getName(Integer.parseInt(entry_uin.getString()))) != null && (Integer.parseInt(entry_uin.getString()) != uin))
					screenManager.showError("Błąd!", "Kontakt o podanym nr GG juz istnieje...\n\n" + "("+contacts.getName((Integer.parseInt(entry_uin.getString()))) + ")");

				else
				{	
					// zmien dane...
					contacts.renameEntry(uin,
                                                Integer.parseInt(entry_uin.getString()), 
                                                name, 
                                                entry_name.getString());
					// ..ustaw indeks aktualnego ekranu na liste kontaktow 
                                        screenManager.showRoster();
				}
			}
		}
	}

}
