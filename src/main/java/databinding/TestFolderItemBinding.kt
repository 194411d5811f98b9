package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.classplus.app.R

class TestFolderItemBinding(val root: View) {
    val typeIcon: ImageView = root.findViewById(R.id.type_icon)
    val nameText: TextView = root.findViewById(R.id.name_text)
    val closeButton: View = root.findViewById(R.id.close_button)
    val dateText: TextView = root.findViewById(R.id.date_text)
    val attemptsText: TextView = root.findViewById(R.id.attempts_text)
    val urlText: TextView = root.findViewById(R.id.url_text)
    val copyButton: View = root.findViewById(R.id.copy_button)
    val whatsappButton: View = root.findViewById(R.id.whatsapp_button)

    companion object {
        fun inflate(inflater: LayoutInflater) = TestFolderItemBinding(inflater.inflate(R.layout.test_folder_item, null))
    }
}
