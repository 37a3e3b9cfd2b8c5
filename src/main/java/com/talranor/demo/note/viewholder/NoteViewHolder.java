/*
 * Holds the views of one note card and styles them from the course theme. The constructor reads
 * the course JSON kept in Session, parses it with the Gson of the context, which must be a
 * ByjiBase, and applies the background, icon and text colors once per holder. OnBind then fills in
 * the title, date and unescaped description, and wires the edit and delete icons to the adapter's
 * listener with the bound position.
 */
package com.talranor.demo.note.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.NotesData;
import com.talranor.demo.note.adapter.NoteAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.widgets.GmTextView;

import org.apache.commons.lang3.StringEscapeUtils;

public class NoteViewHolder extends RecyclerView.ViewHolder {

    private CardView base_cardView;
    private GmTextView txt_date, txt_noteDescription, txt_noteTitle, ic_edit, ic_delete;

    private Session session;
    private CourseData courseData;

    public NoteViewHolder(Context context, View itemView) {
        super(itemView);

        base_cardView = itemView.findViewById(R.id.base_cardView);
        txt_noteTitle = itemView.findViewById(R.id.txt_noteTitle);
        txt_date = itemView.findViewById(R.id.txt_date);
        txt_noteDescription = itemView.findViewById(R.id.txt_noteDescription);
        ic_edit = itemView.findViewById(R.id.ic_edit);
        ic_delete = itemView.findViewById(R.id.ic_delete);

        session = new Session(context);

        // The theme is parsed each time a holder is created, not on every bind, so recycled
        // holders keep the colors they were built with.
        courseData = ((ByjiBase) context).getGson().fromJson(session.getCourseData(), CourseData.class);

        // Every field on the path from course to the color strings must be non-null, and
        // Color.parseColor throws IllegalArgumentException on a string it cannot read as a color.
        base_cardView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notes.body_background_color));
        ic_edit.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        ic_delete.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        txt_noteTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.notes.body_text_color));
        txt_date.setTextColor(Color.parseColor(courseData.course.theme.screens.notes.body_text_color));
        txt_noteDescription.setTextColor(Color.parseColor(courseData.course.theme.screens.notes.body_text_color));;
    }

    public void OnBind(Context context, final NotesData notesData, final int position, final NoteAdapter.OnItemClickListner onItemClickListner) {
        txt_noteTitle.setText(notesData.title);

        txt_date.setText(notesData.date_added);
        // unescapeJava turns stored escape sequences into real characters, so a backslash followed
        // by n becomes a line break in the shown text.
        txt_noteDescription.setText(StringEscapeUtils.unescapeJava(notesData.description));

        // Listeners are replaced on every bind, so a recycled holder always reports the position
        // from its latest bind.
        ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.OnNoteDeleteClick(position);
            }
        });

        ic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListner.OnNoteEditClick(position);
            }
        });
    }
}
